/*
 * Base adapter that handles focus, selection, scrolling and clicks for item views, and lets
 * subclasses hook into selection. Holders come from createItemViewHolder; onCreateViewHolder then
 * sets their margins and wires focus and click handling. By default, gaining focus runs
 * onItemSelected, which marks the view, optionally animates it, records and scrolls to the
 * position, and notifies the OnItemFocusListener. Losing focus runs the reverse in
 * onItemDeselected. A listener given through setFocusChangeListener replaces all of this default
 * focus handling.
 */
package app.rows;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import animation.FocusAnimators;
import animation.FocusOutAnimators;
import app.browse.Dimens;

public abstract class ItemFocusAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	private OnItemFocusListener selectionListener;
	private OnItemClickListener clickListener;
	private View.OnFocusChangeListener focusChangeListener;
	/**
	 * Updated on each focus gain through onItemSelected and never reset when focus leaves.
	 */
	private int selectedPosition;
	protected RecyclerView recyclerView;
	/**
	 * When false, focus changes still update the selected state and listeners, but no animation
	 * runs.
	 */
	private boolean animate = true;

	private void animateUnfocus(View view) {
		AnimatorSet anim = createUnfocusAnimator();
		// An override of createUnfocusAnimator must return a non-null set, because the result is
		// used without a check; the same holds for createFocusAnimator.
		anim.setTarget(view);
		anim.start();
	}

	private void animateFocus(View view) {
		AnimatorSet anim = createFocusAnimator();
		anim.setTarget(view);
		anim.start();
	}

	private int getItemMargin(Context context) {
		Resources res = context.getResources();
		// The cast truncates, so a dimension of 7.6 pixels becomes a margin of 7.
		return (int) res.getDimension(Dimens.itemMargin);
	}

	@Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
		VH holder = createItemViewHolder(parent, viewType);
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
		lp.topMargin = lp.bottomMargin = getItemMargin(parent.getContext());
		// set item focus listener
		if (focusChangeListener == null) {
			holder.itemView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
		} else {
			// With a custom listener, onItemSelected and onItemDeselected never run, so there is
			// no selection tracking, scrolling or focus callback.
			holder.itemView.setOnFocusChangeListener(focusChangeListener);
		}

		// add item click listener
		holder.itemView.setOnClickListener(v -> onItemClicked(v));
		return holder;
	}

	private void onFocusChanged(View v, boolean hasFocus) {
		// Reading the position needs recyclerView, which is set only in onAttachedToRecyclerView.
		int position = recyclerView.getChildAdapterPosition(v);
		if (hasFocus) {
			onItemSelected(v, position);
		} else {
			onItemDeselected(v, position);
		}
	}

	private void onItemClicked(View v) {
		int position = recyclerView.getChildAdapterPosition(v);
		if (clickListener != null) {
			clickListener.onItemClick(recyclerView, v, position);
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	protected AnimatorSet createUnfocusAnimator() {
		return FocusOutAnimators.getInstance().animator.clone();
	}

	protected AnimatorSet createFocusAnimator() {
		return FocusAnimators.getInstance().animator.clone();
	}

	protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

	protected void onItemSelected(View view, int position) {
		view.setSelected(true);
		if(animate) {
			animateFocus(view);
		}
		setSelectedPosition(position);
		// Scrolling to the newly focused position brings it into view while focus moves along the
		// row.
		recyclerView.scrollToPosition(position);
		if (selectionListener != null) {
			selectionListener.onItemFocused(recyclerView, view, position);
		}
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	protected void setFocusChangeListener(View.OnFocusChangeListener listener) {
		this.focusChangeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}

	protected void setOnItemFocusListener(OnItemFocusListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	protected void onItemDeselected(View view, int position) {
		view.setSelected(false);
		if(animate) {
			animateUnfocus(view);
		}
		if (selectionListener != null) {
			selectionListener.onItemUnfocused(recyclerView, view, position);
		}
	}
}
