/*
 * Renders one ranking (RankEnt) as numbered rows: a position badge, a thumbnail, title, artist,
 * and a three-slot change indicator (topRank, middleRank, bottomRank) driven by each item's
 * status. Creating a holder captures the layout's default styles for the position badge and the
 * middle slot. Binding restores those styles because top-three badges and the NEW status override
 * them. Thumbnail and text widths depend on the rank type, with VIDEO using its own sizes. setRank
 * must supply a non-null rank before holders are created, because creation reads rank.type.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import app.rows.ItemFocusAdapter;
import app.util.FontProvider;

import app.type.RankType;

import holder.RankViewHolder;

import vn.dordevia.tv.R;
import vn.dordevia.tvbox.model.RankEnt;
import vn.dordevia.tvbox.model.RankItemEnt;

public class RankGridAdapter extends ItemFocusAdapter<RankViewHolder> {

    /**
     * Held by reference; its items list is read in place.
     */
    private RankEnt rank;
    private Context context;
    /**
     * This field and the four below are read from a freshly inflated layout in
     * createItemViewHolder, so they hold the XML defaults and not values changed by a bind.
     */
    private ColorStateList positionTextColors;
    private Drawable.ConstantState positionBackground;
    private ColorStateList middleTextColors;
    private Typeface middleTypeface;
    private float middleTextSize;

    public RankEnt getRank() {
        return rank;
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        RankItemEnt item = rank.items.get(position);
        boolean isVideo = rank.type == RankType.VIDEO;

        // VIDEO uses the _160dp dimension and other types _200dp. Setting min and max to the same
        // value fixes both text views at that width.
        int size = context.getResources().getDimensionPixelSize(isVideo ? R.dimen._160dp : R.dimen._200dp);
        holder.artist.setMinWidth(size);
        holder.artist.setMaxWidth(size);
        holder.songName.setMinWidth(size);
        holder.songName.setMaxWidth(size);
        // The displayed rank is 1-based: position 0 shows "1".
        holder.position.setText(String.valueOf(position + 1));
        Glide.with(context)
                .load(item.getHighQualityThumb(isVideo))
                .placeholder(R.mipmap.default_bxh)
                .into(holder.thumbnail);
        holder.thumbnail.setVisibility(View.VISIBLE);
        // Positions 0 to 2 get the first, second and third badge shapes with black_light text.
        // Every other position restores the captured default, so a holder recycled from the top
        // three drops its badge.
        switch (position) {
            case 0:
                holder.position.setBackgroundResource(R.drawable.shape_rank_1st);
                holder.position.setTextColor(ContextCompat.getColor(context,
                        R.color.black_light));
                break;
            case 1:
                holder.position.setBackgroundResource(R.drawable.shape_rank_2nd);
                holder.position.setTextColor(ContextCompat.getColor(context,
                        R.color.black_light));
                break;
            case 2:
                holder.position.setBackgroundResource(R.drawable.shape_rank_3rd);
                holder.position.setTextColor(ContextCompat.getColor(context,
                        R.color.black_light));
                break;
            default:
                // newDrawable gives each view its own drawable built from the shared constant
                // state, rather than one instance attached to many views.
                holder.position.setBackground(positionBackground != null
                        ? positionBackground.newDrawable() : null);
                holder.position.setTextColor(positionTextColors);
                break;
        }

        // The middle slot's default style is restored before the status switch, because a holder
        // last bound as NEW carries the yellow icon-font text at _10sp.
        holder.middleRank.setTypeface(middleTypeface);
        holder.middleRank.setTextColor(middleTextColors);
        holder.middleRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);
        // Each status sets something in all three slots and clears the unused ones with empty
        // text. For example, UP with delta 3 shows the up icon in topRank, "3" in middleRank and
        // nothing in bottomRank.
        switch (item.status) {
            case NONE:
                holder.topRank.setText("");
                holder.middleRank.setTintColor(context, R.drawable.vector_equal,
                        context.getResources().getColorStateList(R.color.selector_icon));
                holder.bottomRank.setText("");
                break;
            case UP:
                holder.topRank.setTintColor(context, R.drawable.vector_rank_up_white,
                        context.getResources().getColorStateList(R.color.selector_icon));
                holder.middleRank.setText(String.valueOf(item.delta));
                holder.bottomRank.setText("");
                break;
            case DOWN:
                holder.topRank.setText("");
                holder.middleRank.setText(String.valueOf(item.delta));
                holder.bottomRank.setTintColor(context, R.drawable.vector_rank_down_white,
                        context.getResources().getColorStateList(R.color.selector_icon));
                break;
            case NEW:
                holder.topRank.setText("");
                // NEW switches to the FontProvider typeface, the ic_new string and yellow text at
                // _10sp. The restore above undoes this on the holder's next bind.
                holder.middleRank.setTypeface(FontProvider.getTypeface(context));
                holder.middleRank.setText(context.getString(R.string.ic_new));
                holder.middleRank.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                holder.middleRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimensionPixelSize(R.dimen._10sp));
                holder.bottomRank.setText("");
                break;
        }

        holder.songName.setText(item.refTitle);
        holder.artist.setText(item.artistNames);
    }

    @Override
    protected RankViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Captured here and used by every later bind.
        context = parent.getContext();
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_rank_grid, parent, false);
        RankViewHolder holder = new RankViewHolder(v);
        // Read before any bind touches the views, so these are the layout's own values.
        positionTextColors = holder.position.getTextColors();
        Drawable positionBg = holder.position.getBackground();
        positionBackground = positionBg != null ? positionBg.getConstantState() : null;
        middleTextColors = holder.middleRank.getTextColors();
        middleTypeface = holder.middleRank.getTypeface();
        middleTextSize = holder.middleRank.getTextSize();
        // SONG and PLAYLIST thumbnails are _48dp wide and VIDEO thumbnails _85dp; any other type
        // keeps the layout width.
        switch (rank.type) {
            case SONG:
            case PLAYLIST: {
                ViewGroup.LayoutParams lp = holder.thumbnail.getLayoutParams();
                lp.width = (int) context.getResources().getDimension(R.dimen._48dp);
                break;
            }
            case VIDEO: {
                ViewGroup.LayoutParams lp = holder.thumbnail.getLayoutParams();
                lp.width = (int) context.getResources().getDimension(R.dimen._85dp);
                break;
            }
        }
        return holder;
    }

    public void setRank(RankEnt rank) {
        this.rank = rank;
    }

    @Override
    public int getItemCount() {
        // Zero when either the rank or its item list is null.
        return rank != null ? (rank.items != null ? rank.items.size() : 0) : 0;
    }
}
