/*
 * Binds Rank.RankDetail entries to thumbnail tiles, loading an image only for SONG and VIDEO
 * details. Null entries and other types leave the holder's views untouched. Focus animation comes
 * from the base class through copies of the shared animator sets in FocusAnimators and
 * FocusOutAnimators. The item focus callbacks are registered but change no views.
 */
package adapters;

import android.animation.AnimatorSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import animation.FocusAnimators;
import animation.FocusOutAnimators;
import app.rows.ItemFocusAdapter;
import app.rows.OnItemFocusListener;
import app.util.ImageOptions;
import app.util.ViewFader;

import holder.RankThumbnailViewHolder;

import vn.dordevia.tv.R;
import vn.dordevia.tvbox.model.Rank;

public class RankDetailAdapter extends ItemFocusAdapter<RankThumbnailViewHolder>
        implements OnItemFocusListener {

    /**
     * Held by reference; a null list means zero items.
     */
    private List<Rank.RankDetail> details;

    public RankDetailAdapter() {
        setOnItemFocusListener(this);
    }

    /**
     * Empty; on focus this adapter relies only on the animators returned below.
     */
    @Override
    public void onItemFocused(RecyclerView parent, View view, int position) {

    }

    @Override
    public void onItemUnfocused(RecyclerView parent, View view, int position) {

    }

    @Override
    protected AnimatorSet createUnfocusAnimator() {
        // Clones the singleton's set, so each call returns a separate AnimatorSet rather than the
        // shared instance.
        return FocusOutAnimators.getInstance().animator.clone();
    }

    @Override
    protected AnimatorSet createFocusAnimator() {
        // Same cloning as the unfocus animator, applied to the focus set.
        return FocusAnimators.getInstance().animator.clone();
    }

    @Override
    public void onBindViewHolder(RankThumbnailViewHolder holder, int position) {
        Rank.RankDetail detail = details.get(position);
        // A null entry skips binding completely, so the views keep whatever was bound before.
        if (detail != null) {
            switch (detail.type) {
                case SONG:
                case VIDEO: {
                    // A local drawable resource takes precedence over the remote image
                    int resId = detail.resId;
                    // placeholder and error both set default_topic on this request, after the
                    // default options are applied.
                    Glide.with(holder.itemView.getContext())
                            .applyDefaultRequestOptions(ImageOptions.placeholderOptions(false))
                            .load(resId != 0 ? Integer.valueOf(resId) : detail.imageTop)
                            .placeholder(R.mipmap.default_topic)
                            .error(R.mipmap.default_topic)
                            .into(holder.getThumbnail());
                    // Starts a 1000 ms fade-in of the thumbnail on every SONG or VIDEO bind, right
                    // after the load is queued.
                    ViewFader.fadeIn(1000L, holder.getThumbnail());
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected RankThumbnailViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rank, parent, false);
        return new RankThumbnailViewHolder(v);
    }

    public void setDetails(List<Rank.RankDetail> details) {
        this.details = details;
    }

    @Override
    public int getItemCount() {
        return details != null ? details.size() : 0;
    }
}
