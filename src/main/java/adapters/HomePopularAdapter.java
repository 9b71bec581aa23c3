/*
 * Binds a list of HomePopular entries into a focusable row, each card showing a title, a
 * description and three cover images loaded with Glide. The list comes from setPopularList. The
 * context is captured in createItemViewHolder and then used by loadThumbnail and onBindViewHolder,
 * so binding depends on a holder having been created first. The position decides the image source:
 * position 0 uses the raw covers, 1 passes them through getHighQualityVideoThumb, and 2 passes
 * them through getHighQualityPlaylistThumb into the separate playlist image views.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

import app.browse.DeviceUtils2;
import app.rows.FocusableItemAdapter;

import holder.HomePopularViewHolder;

import vn.dordevia.noleanback.media.model.HomePopular;
import vn.dordevia.tv.R;

public class HomePopularAdapter extends FocusableItemAdapter<HomePopularViewHolder> {
	/**
	 * Held by reference and not copied; stays null until setPopularList is called.
	 */
	private List<HomePopular> popularList;
	private Context context;

	public void setPopularList(List<HomePopular> popularList) {
		this.popularList = popularList;
	}

	@Override
	protected HomePopularViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Overwritten on every holder creation; the last parent's context is the one later loads
		// use.
		context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.item_home_popular, parent, false);
		return new HomePopularViewHolder(view);
	}

	private void loadThumbnail(ImageView img, String thumb) {
		// Low-end devices skip thumbnail(0.5f); other devices apply it.
		RequestBuilder builder = DeviceUtils2.isLowEnd(context)
                 ? Glide.with(context).load(thumb)
                 : Glide.with(context).load(thumb).thumbnail(0.5f);
		builder.into(img);
	}

	@Override
    public void onBindViewHolder(HomePopularViewHolder holder, int i) {
		HomePopular homePopular = popularList.get(i);
		String linkThumb1;
		String linkThumb2;
		String linkThumb3;
		// All three playlist views are cleared on every bind because only position 2 refills them,
		// so a recycled holder does not keep another card's playlist images.
		Glide.with(context).clear(holder.firstPlaylistThumbnail);
		Glide.with(context).clear(holder.secondPlaylistThumbnail);
		Glide.with(context).clear(holder.thirdPlaylistThumbnail);
		// Positions above 2 match no case, so they set only title and description and load no
		// covers.
		switch (i) {
            case 0:
                linkThumb1 = homePopular.getSongCoverFromArrays(0);
				linkThumb2 = homePopular.getSongCoverFromArrays(1);
				linkThumb3 = homePopular.getSongCoverFromArrays(2);
                loadThumbnail(holder.firstThumbnail, linkThumb1);
                loadThumbnail(holder.secondThumbnail, linkThumb2);
                loadThumbnail(holder.thirdThumbnail, linkThumb3);
                break;
            case 1:
				// For example, position 1 loads getHighQualityVideoThumb(cover 0) into
				// firstThumbnail, and likewise for covers 1 and 2.
				linkThumb1 = homePopular.getHighQualityVideoThumb(homePopular.getSongCoverFromArrays(0));
				linkThumb2 = homePopular.getHighQualityVideoThumb(homePopular.getSongCoverFromArrays(1));
				linkThumb3 = homePopular.getHighQualityVideoThumb(homePopular.getSongCoverFromArrays(2));
                loadThumbnail(holder.firstThumbnail, linkThumb1);
                loadThumbnail(holder.secondThumbnail, linkThumb2);
                loadThumbnail(holder.thirdThumbnail, linkThumb3);
                break;
            case 2:
				linkThumb1 = homePopular.getHighQualityPlaylistThumb(homePopular.getSongCoverFromArrays(0));
				linkThumb2 = homePopular.getHighQualityPlaylistThumb(homePopular.getSongCoverFromArrays(1));
				linkThumb3 = homePopular.getHighQualityPlaylistThumb(homePopular.getSongCoverFromArrays(2));
                loadThumbnail(holder.firstPlaylistThumbnail, linkThumb1);
                loadThumbnail(holder.secondPlaylistThumbnail, linkThumb2);
                loadThumbnail(holder.thirdPlaylistThumbnail, linkThumb3);
                holder.firstPlaylistThumbnail.setVisibility(View.VISIBLE);
                holder.secondPlaylistThumbnail.setVisibility(View.VISIBLE);
                holder.thirdPlaylistThumbnail.setVisibility(View.VISIBLE);
                break;
        }
		holder.title.setText(homePopular.title);
		holder.description.setText(homePopular.desc);
    }

	@Override
	public int getItemCount() {
		// A null list reports zero items, so the adapter can be attached before setPopularList
		// runs.
		return popularList != null ? popularList.size() : 0;
	}

}
