package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.rows.OnItemClickListener;

import holder.KeyViewHolder;

import vn.dordevia.tv.R;

/**
 * Keycap adapter:
 * - Shows the characters of a key grid, 7 keys per row
 */
public class KeycapAdapter extends RecyclerView.Adapter<KeyViewHolder> implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Set by the first override below and cleared by the second; onClick needs it set.
	 */
	private RecyclerView recyclerView;
	private OnItemClickListener keyListener;
	private View.OnFocusChangeListener focusListener;
	private char[][] keyGrid;

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.recyclerView = null;
	}

	/**
	 * Example: position 9 maps to row 1, column 2. Every row must hold at least 7 keys.
	 */
	@Override
    public void onBindViewHolder(KeyViewHolder viewHolder, int position) {
		// positions are mapped onto rows of 7 keys
		char currentChar = keyGrid[position / 7][position % 7];
		viewHolder.key.setText(String.valueOf(currentChar));
    }

	@Override
	public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keycap, parent, false);
		view.setOnClickListener(this);
		view.setOnFocusChangeListener(this);
		return new KeyViewHolder(view);
	}

	@Override
	public int getItemCount() {
		// Rows times the length of row 0, e.g. 4 rows of 7 give 28. An empty outer array throws
		// here.
		return keyGrid != null ? keyGrid.length * keyGrid[0].length : 0;
	}

	/**
	 * Set keycap grid.
	 *
	 * @param keyGrid Keycap grid.
	 */
	public void setKeyGrid(char[][] keyGrid) {
		// No change notification is sent here.
		this.keyGrid = keyGrid;
	}

	/**
	 * Listen for key pressed.
	 *
	 * @param listener A listener to receive key pressed events.
	 */
	public void setKeyClickListener(OnItemClickListener listener) {
		this.keyListener = listener;
	}

	/**
	 * Listen for key focus changed event.
	 *
	 * @param listener A listener to receive focus changed events.
	 */
	public void setFocusChangeListener(View.OnFocusChangeListener listener) {
		this.focusListener = listener;
	}

	@Override
	public void onClick(View view) {
		// Needs recyclerView set, which holds only between the two overrides above.
		int position = recyclerView.getChildAdapterPosition(view);
		if (keyListener != null) {
			keyListener.onItemClick(recyclerView, view, position);
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Focus events are forwarded only when a listener is set.
		if (focusListener != null) {
			focusListener.onFocusChange(view, hasFocus);
		}
	}
}
