/*
 * Shows keyword strings as focusable text items with no animators and zero margin, capping each
 * item's text width by how many keywords there are.
 */
package adapters;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.rows.FocusableItemAdapter;

import holder.KeywordViewHolder;

import vn.dordevia.tv.R;

/**
 * Keyword adapter.
 */
public class KeywordAdapter extends FocusableItemAdapter<KeywordViewHolder> {

	private List<String> keywords;
	private Context context;

	public List<String> getKeywords() {
		return keywords;
	}

	@Override
	protected AnimatorSet createFocusAnimator() {
		return null;
	}

	@Override
	protected AnimatorSet createUnfocusAnimator() {
		return null;
	}

	@Override
	protected int getItemMargin() {
		return 0;
	}

	@Override
	protected KeywordViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Kept so onBindViewHolder can read the width dimensions.
		context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.item_keyword, parent, false);
		return new KeywordViewHolder(view);
	}

	@Override
    public void onBindViewHolder(KeywordViewHolder viewHolder, int position) {
		String keyword = keywords.get(position);
		viewHolder.keyword.setText(keyword);
		// The narrow cap applies only when the count is exactly 5. For example, 5 keywords each
		// get at most _150dp, while 4 or 6 keywords get _250dp.
		boolean shouldLimitedWidth = getItemCount() == 5;
		viewHolder.keyword.setMaxWidth(shouldLimitedWidth ? context.getResources().getDimensionPixelSize(R.dimen._150dp) : context.getResources().getDimensionPixelSize(R.dimen._250dp));

    }

	@Override
	public int getItemCount() {
		// Null keywords gives zero items.
		return keywords != null ? keywords.size() : 0;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}
}
