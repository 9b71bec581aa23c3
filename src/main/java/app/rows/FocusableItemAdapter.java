/*
 * Base adapter for items in a horizontal row, which gives every item view its margins and forwards
 * focus and click events. Subclasses build their holders in createItemViewHolder. The final
 * onCreateViewHolder then sets margins and registers this adapter as each view's focus and click
 * listener. On a focus change, the view's selected state and a cloned focus or unfocus animation
 * are applied before the optional OnItemFocusListener is told. Positions come from the
 * RowRecyclerView captured when the adapter is attached, so it must be attached before any event
 * arrives.
 */
package app.rows;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import animation.FocusAnimators;
import animation.FocusOutAnimators;
import app.browse.Dimens;

import vn.dordevia.noleanback.ui.RowRecyclerView;

public abstract class FocusableItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
		implements View.OnFocusChangeListener, View.OnClickListener {
	private OnItemFocusListener focusListener;
	private OnItemClickListener clickListener;
	private int selectedPosition = 0;
	protected RowRecyclerView recyclerView;
	private Context context;
	/**
	 * Zero means no override; any other value replaces the bottom margin of holders created after
	 * it is set.
	 */
	private int extraBottomMargin;

	public FocusableItemAdapter() {
		// Stable ids are the positions themselves, as getItemId returns the position.
		setHasStableIds(true);
	}

	private void animateUnfocus(View view) {
		AnimatorSet anim = createUnfocusAnimator();
		if (anim != null) {
			anim.setTarget(view);
			anim.start();
		}
	}

	private void animateFocus(View view) {
		AnimatorSet anim = createFocusAnimator();
		if (anim != null) {
			anim.setTarget(view);
			anim.start();
		}
	}

	@Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// The cast throws ClassCastException if this adapter is attached to a RecyclerView that is
		// not a RowRecyclerView.
		this.recyclerView = (RowRecyclerView) recyclerView;
	}

	@Override
	public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
		// Keeps the context for getItemMargin, so getItemMargin only works once a holder has been
		// created.
		context = parent.getContext();
		VH holder = createItemViewHolder(parent, viewType);
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
		// With an item margin of 8 and extraBottomMargin of 20, the top margin is 8 and the bottom
		// margin is 20; the extra value replaces the margin rather than adding to it.
		lp.topMargin = lp.bottomMargin = getItemMargin();
		if(extraBottomMargin != 0) {
			lp.bottomMargin = extraBottomMargin;
		}

		// set item focus listener
		holder.itemView.setOnFocusChangeListener(this);

		// add item click listener
		holder.itemView.setOnClickListener(this);

		return holder;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	protected int getItemMargin() {
		return context.getResources().getDimensionPixelSize(Dimens.itemMargin);
	}

	protected AnimatorSet createUnfocusAnimator() {
		// Each call clones the shared animator, so views animating at the same time do not compete
		// for one target.
		return FocusOutAnimators.getInstance().animator.clone();
	}

	protected AnimatorSet createFocusAnimator() {
		return FocusAnimators.getInstance().animator.clone();
	}

	protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnItemFocusListener(OnItemFocusListener listener) {
		this.focusListener = listener;
	}

	void setExtraBottomMargin(int margin) {
		extraBottomMargin = margin;
	}

	@Override public final void onClick(View v) {
		// The position can be NO_POSITION if the view is no longer bound, and it is passed on to
		// the listener unchecked.
		int position = recyclerView.getChildAdapterPosition(v);
		if (clickListener != null) {
			clickListener.onItemClick(recyclerView, v, position);
		}
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		int position = recyclerView.getChildAdapterPosition(v);
		if (hasFocus) {
			v.setSelected(true);
			animateFocus(v);
			if (focusListener != null) {
				focusListener.onItemFocused(recyclerView, v, position);
			}
		} else {
			v.setSelected(false);
			animateUnfocus(v);
			if (focusListener != null) {
				focusListener.onItemUnfocused(recyclerView, v, position);
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
