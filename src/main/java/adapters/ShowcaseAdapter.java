package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

import app.browse.DeviceUtils2;
import app.rows.RowsAdapter;
import app.util.ViewFader;

import search.HomeFragment;

import vn.dordevia.tv.R;
import vn.dordevia.tvbox.model.ShowcaseEnt;
import vn.dordevia.tvbox.ui.CarouselRecyclerView;

/**
 * Showcase adapter.
 */
public class ShowcaseAdapter extends RowsAdapter {

	/**
	 * Must be set before the showcase row binds; indices passed to showNextImage and
	 * showPreviousImage index this list.
	 */
	private List<ShowcaseEnt> showcases;

	/**
	 * Views of the most recently created showcase row; every method below works on these.
	 */
	private ImageView prevImage;
	private ImageView nextImage;
	private ImageView prevOverlay;
	private ImageView nextOverlay;
	private LinearLayout indicatorLayout;

	/**
	 * Set in onCreateViewHolder; resource lookups and image loads need it set first.
	 */
	private Context context;

	public void setShowcases(List<ShowcaseEnt> showcases) {
		this.showcases = showcases;
	}

	/**
	 * Active / inactive an indicator.
	 *
	 * @param imageView ImageView for indicator
	 * @param active    set active or not
	 */
	private void setIndicatorActive(ImageView imageView, boolean active) {
		if (imageView == null) {
			return;
		}
		// Active is the blue shape 16dp wide; inactive is the white circle 8dp wide.
		imageView.setImageResource(active ? R.drawable.shape_rect_corner_blue : R.drawable.shape_circle_indicator_white);
		// Only the width changes, by mutating the existing layout params.
		imageView.getLayoutParams().width = context.getResources().getDimensionPixelSize(active ? R.dimen._16dp : R.dimen._8dp);
	}

	/**
	 * Fade in the next image and its overlay and load the showcase image at the given index into it.
	 *
	 * @param artistKEntityIndex Index of the showcase to show.
	 */
	public void showNextImage(int artistKEntityIndex) {
		// set view invisible
		nextImage.setVisibility(View.INVISIBLE);
		nextOverlay.setVisibility(View.INVISIBLE);

		// fade in view
		ViewFader.fadeIn(800L, nextImage);
		// The next pair fades with 800, half the 1600 used for the previous pair.
		ViewFader.fadeIn(800L, nextOverlay);

		// The index must lie inside showcases.
		loadShowcaseImage(nextImage, showcases.get(artistKEntityIndex).image);
	}

	/**
	 * Fade in the previous image and its overlay and load the showcase image at the given index into it.
	 *
	 * @param artistKEntityIndex Index of the showcase to show.
	 */
	public void showPreviousImage(int artistKEntityIndex) {
		// set view invisible
		prevImage.setVisibility(View.INVISIBLE);
		prevOverlay.setVisibility(View.INVISIBLE);

		// fade in view
		ViewFader.fadeIn(1600L, prevImage);
		ViewFader.fadeIn(1600L, prevOverlay);

		loadShowcaseImage(prevImage, showcases.get(artistKEntityIndex).image);
	}

	@Override
	public int getItemViewType(int row, int position, int index) {
		if (row == HomeFragment.Section.SHOWCASE.ordinal()) {
			// 999 marks the showcase row; onCreateViewHolder checks for the same value.
			return 999;
		} else {
			return super.getItemViewType(row, position, index);
		}
	}

	@Override
	public void bindItem(RowHolder viewHolder, int position) {
		// do nothing
	}

	@Override
	public void bindRow(RowHolder vh, int row, int position, int index) {
		// bind showcase row
		if (row == HomeFragment.Section.SHOWCASE.ordinal()) {
			ShowcaseViewHolder viewHolder = (ShowcaseViewHolder) vh;
			// rows belongs to the base adapter and is indexed by row.
			viewHolder.carousel.setAdapter(rows.get(row).adapter);
			populateIndicators(viewHolder.indicators);
			// Kept for selectIndicator, which always works on the last bound showcase row.
			indicatorLayout = viewHolder.indicators;

			// pre-load the previous and next showcase images if there are more than 2 items
			if (showcases != null && showcases.size() > 2) {
				// load the previous showcase image
				loadShowcaseImage(prevImage, showcases.get(showcases.size() - 1).image);
				// load the next showcase image
				loadShowcaseImage(nextImage, showcases.get(1).image);

				// select the first indicator
				selectIndicator(0);
			}
		} else {
			super.bindRow(vh, row, position, index);
		}
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Refreshed on every creation, including non-showcase rows.
		context = parent.getContext();
		RowHolder viewHolder;
		if (viewType == 999) {
			View view = LayoutInflater.from(context).inflate(R.layout.row_item_showcase, parent, false);
			// Only the showcase layout supplies these views; they stay null until such a row is
			// created.
			prevImage = view.findViewById(R.id.iv_showcase_previous);
			nextImage = view.findViewById(R.id.iv_showcase_next);
			prevOverlay = view.findViewById(R.id.iv_showcase_previous_overlay);
			nextOverlay = view.findViewById(R.id.iv_showcase_next_overlay);
			viewHolder = new ShowcaseViewHolder(view);
		} else {
			viewHolder = super.onCreateViewHolder(parent, viewType);
		}
		return viewHolder;
	}

	private void populateIndicators(LinearLayout llIndicators) {
		llIndicators.removeAllViews();
		// One indicator per showcase; a null list leaves the layout empty.
		if (showcases != null) for (int i = 0; i < showcases.size(); i++) {
			ImageView imgIndicator = (ImageView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					                           .inflate(R.layout.item_indicator, null, false);
			int horizontalSpace = context.getResources().getDimensionPixelSize(R.dimen._20dp);
			int verticalSpace = context.getResources().getDimensionPixelSize(R.dimen._10dp);
			// Each slot starts 20dp by 10dp with 1dp side padding; setIndicatorActive then sets
			// the width to 8dp or 16dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(horizontalSpace, verticalSpace);

			imgIndicator.setPadding(context.getResources().getDimensionPixelSize(R.dimen._1dp),
					0,
					context.getResources().getDimensionPixelSize(R.dimen._1dp),
					0);
			imgIndicator.setLayoutParams(params);

			setIndicatorActive(imgIndicator, false);
			// Detached first, since addView rejects a child that already has a parent.
			if (imgIndicator.getParent() != null) {
				((ViewGroup) imgIndicator.getParent()).removeView(imgIndicator);
			}
			llIndicators.addView(imgIndicator);
		}
	}

	/**
	 * Select an indicator by showcase index, ex: 0, 1, 2, 3, ...
	 *
	 * @param index Index of current indicator
	 */
	public void selectIndicator(int index) {
		// Inactive all indicator
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
			setIndicatorActive(imageView, false);
		}
		// Active current indicator
		ImageView imageView = (ImageView) indicatorLayout.getChildAt(index);
		setIndicatorActive(imageView, true);
	}

	/**
	 * @param img   Target image view
	 * @param thumb Thumb url
	 */
	private void loadShowcaseImage(ImageView img, String thumb) {
		// Low-end devices skip thumbnail(0.5f); default_showcase is passed to both placeholder and error.
		RequestBuilder builder = DeviceUtils2.isLowEnd(context)
                 ? Glide.with(context).load(thumb)
                 : Glide.with(context).load(thumb).thumbnail(0.5f);
		((RequestBuilder) ((RequestBuilder) builder.placeholder(R.mipmap.default_showcase)).error(R.mipmap.default_showcase)).into(img);
	}

	/**
	 * Holds the carousel list and the indicator row of the showcase layout.
	 */
	private static class ShowcaseViewHolder extends RowHolder {
		private LinearLayout indicators;
		private CarouselRecyclerView carousel;

		private ShowcaseViewHolder(View itemView) {
			super(itemView);

			carousel = itemView.findViewById(R.id.item_row_showcase_rvShowcase);
			indicators = itemView.findViewById(R.id.ll_indicator_showcase);
		}
	}


}
