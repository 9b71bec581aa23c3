/*
 * Adapter for a list of lyric lines in which at most one line can be drawn as highlighted.
 * Highlighting needs both hasSelection set and the bound position to equal selectedPosition; any
 * other line is drawn plain. Moving the selection rebinds only the old and new lines.
 */
package app.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.browse.ColorIds;
import app.browse.DrawableIds;
import app.browse.Layouts;
import app.holder.TitleViewHolder;
import lyrics.Lyrics;

public class SelectableTextAdapter extends RecyclerView.Adapter<TitleViewHolder> {
    private List<Lyrics> items = new ArrayList<>();
    /**
     * -1 means no line has been chosen yet.
     */
    private int selectedPosition = -1;
    /**
     * Lets the highlight be turned off while selectedPosition is kept. Changing it does not
     * trigger a rebind.
     */
    private boolean hasSelection;

    private void highlightItem(TitleViewHolder holder, boolean selected) {
        Context context = holder.titleView.getContext();
        // The selected color and background go together, and both are reset on unselected lines
        // because recycled views keep their last style.
        holder.titleView.setTextColor(holder.itemView.getResources().getColor(selected ? ColorIds.selectedText : android.R.color.white));
        if(selected) {
            holder.titleView.setBackgroundResource(DrawableIds.selectedBackground);
        } else {
            holder.titleView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }
    }

    public List<Lyrics> getItems() {
        return items;
    }

    @Override public void onBindViewHolder(TitleViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).text);
        if(hasSelection && position == selectedPosition) {
            highlightItem(holder, true);
        } else {
            highlightItem(holder, false);
        }
    }

    @Override public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(Layouts.item, parent, false);
        return new TitleViewHolder(view);
    }

    public void setHasSelection(boolean hasSelection) {
        this.hasSelection = hasSelection;
    }

    public void setItems(List<Lyrics> items) {
        // The list is replaced without notifying observers, so the display changes only after the
        // next notify or rebind.
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        if(selectedPosition == position) return;
        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }
}
