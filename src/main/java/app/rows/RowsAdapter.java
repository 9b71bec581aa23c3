/*
 * Outer adapter that stacks titled horizontal rows vertically, one section per Row. Each section
 * holds a header, which shows the title, and at most one item, whose RowRecyclerView is given that
 * row's own adapter. Layout sizes come from the context captured when the first holder is created.
 * A child row's load-more request is traced back to its section through the outer RowsRecyclerView
 * and then forwarded to that list's child-row listener.
 */
package app.rows;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import decoration.SpacingDecoration;
import app.browse.Dimens;
import app.browse.Ids;
import app.browse.Layouts;
import app.sections.SectionViewHolder;
import app.sections.SectionedAdapter;

import vn.dordevia.noleanback.ui.RowRecyclerView;
import vn.dordevia.noleanback.ui.RowsRecyclerView;

public class RowsAdapter extends SectionedAdapter<RowsAdapter.RowHolder> implements LoadMoreListener {
	/**
	 * Row order is section order, and each Row's id is its index in this list.
	 */
	protected List<Row> rows = new ArrayList<>();
	private int columnCount = 1;
	/**
	 * Adapter position of the selected row (the last one focused); 1 is the first row, after its
	 * header.
	 */
	private int selectedPosition = 1;
	/**
	 * Set only while attached. The casts to RowsRecyclerView below require this to be one.
	 */
	protected RecyclerView recyclerView;
	private Context context;

	public RowsAdapter() {
		super();
		// With footers disabled, a section holds only its header and its row.
		setFootersEnabled(false);
	}

	private int getItemSpacing() {
		return context.getResources().getDimensionPixelSize(Dimens.itemSpacing);
	}

	private int getTitleHeight() {
		return context.getResources().getDimensionPixelSize(Dimens.titleHeight);
	}

	private int getTitleTextSize() {
		return context.getResources().getDimensionPixelSize(Dimens.titleTextSize);
	}

	@Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.recyclerView = null;
	}

	@Override
	public int getSectionCount() {
		return rows != null ? rows.size() : 0;
	}

	@Override
	public int getSectionSize(int section) {
		// A row whose adapter is empty gets no row item, so only its header is laid out.
		return rows.get(section).adapter.getItemCount() > 0 ? 1 : 0;
	}

	/**
	 * Finds the outer item that holds the child row, then turns its adapter position into a
	 * section index. It stops if the item is gone, unbound (NO_POSITION) or maps to no section
	 * (-1), so the listener only hears about rows it can identify.
	 */
	@Override public void onRowLoadMore(RecyclerView row) {
		View child = recyclerView.findContainingItemView(row);
		if (child != null) {
			int position = recyclerView.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			int section = getSectionPosition(position).getSection();
			if (section == -1) {
				return;
			}

			((RowsRecyclerView)recyclerView).getOnChildRowLoadMoreListener().onLoadMore(row, section, position);
		}
	}

	public void addRow(Row row) {
		// The id is the index before adding, so the third row added gets id 2.
		row.id = rows.size();
		rows.add(row);
	}

	/**
	 * The row whose section holds the given adapter position.
	 */
	public Row getRow(int position) {
		// Positions are outer adapter positions, headers included, not row indexes.
		return rows.get(getSectionPosition(position).getSection());
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public List<Row> getRows() {
		return rows;
	}

	public int getHorizontalPadding() {
		return context.getResources().getDimensionPixelSize(Dimens.horizontalPadding);
	}

	/**
	 * Nothing is bound here because row contents are set in bindRow.
	 */
	@Override public void bindItem(RowHolder holder, int section) {}

	@Override
	public void bindSectionHeader(RowHolder holder, int section, boolean firstItem) {
		String title = rows.get(section).title;
		if (title != null && title.length() > 0) {
			// The size is a raw pixel value read from resources, so the unit must be
			// COMPLEX_UNIT_PX to avoid scaling it again.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
			holder.title.getLayoutParams().height = getTitleHeight();
			holder.title.setText(title);
			holder.title.setVisibility(View.VISIBLE);
		} else {
			// A height of zero, together with GONE, collapses the header for rows with a null or
			// empty title.
			holder.title.getLayoutParams().height = 0;
			holder.title.setVisibility(View.GONE);
		}
	}

	@Override public void bindRow(RowHolder holder, int section, int position, int offset) {
		RecyclerView.Adapter adapter = rows.get(section).adapter;
		// The row's adapter is attached to whichever recycled list shows it, so a row's adapter
		// state outlives its views.
		holder.rowList.setAdapter(adapter);
	}

	@Override public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// This context serves every dimension getter, including the public getHorizontalPadding,
		// so they can only be used after the first holder has been created.
		context = parent.getContext();
		// view type -2 is a section header row, which carries the title
		int layout = viewType == -2 ? Layouts.rowWithTitle : Layouts.row;
		int horizontalPadding = getHorizontalPadding();
		int spacing = getItemSpacing();
		RowHolder holder = new RowHolder(LayoutInflater.from(context).inflate(layout, parent, false));
		if (holder.rowList != null) {
			holder.rowList.addItemDecoration(new SpacingDecoration(spacing, false, false));
			holder.rowList.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			// The child-row listener is checked when a holder is created, so it must be set on the
			// outer list before the row views are inflated.
			if(((RowsRecyclerView)recyclerView).getOnChildRowLoadMoreListener() != null) {
				holder.rowList.setOnLoadMoreListener(this);

			}
		}
		return holder;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void setExtraBottomMargin(int margin) {
		for(int i=0; i<getRows().size(); i++) {
			// Every row adapter must be a FocusableItemAdapter or this cast fails. The margin only
			// reaches item holders created after this call.
			FocusableItemAdapter adapter = (FocusableItemAdapter) getRows().get(i).adapter;
			adapter.setExtraBottomMargin(margin);
		}
	}

	public static class RowHolder extends SectionViewHolder {
		public RowRecyclerView rowList;
		TextView title;

		public RowHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(Ids.title);
			rowList = (RowRecyclerView) itemView.findViewById(Ids.rowList);
		}
	}

	public static class Row {
		public RecyclerView.Adapter adapter;
		public String title;
		private int id;

		public Row(String title, RecyclerView.Adapter adapter) {
			this.title = title;
			this.adapter = adapter;
		}

		/**
		 * The row's index in the adapter's rows, set when it is added.
		 */
		public int getId() {
			return id;
		}
	}
}
