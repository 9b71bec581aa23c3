/*
 * Shows keyword strings as focusable text items with no focus or unfocus animators and a fixed 5dp
 * item margin. The list is set by setKeywords and read back by getKeywords. The context used for
 * the margin is captured when a view holder is created.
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
 * Hot keyword adapter.
 */
public class HotKeywordAdapter extends FocusableItemAdapter<KeywordViewHolder> {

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
		// Reads context, so it must run after a view holder is created; the margin is 5dp.
		return context.getResources().getDimensionPixelSize(R.dimen._5dp);
	}

	@Override
	protected KeywordViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Stored so getItemMargin can read dimension resources; it stays null until the first
		// holder is created.
		context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyword_hot, parent, false);
		return new KeywordViewHolder(view);
	}

	@Override
    public void onBindViewHolder(KeywordViewHolder viewHolder, int position) {
		// The position must be inside keywords, which binding assumes is non-null once items are
		// reported.
		String keyword = keywords.get(position);
		viewHolder.keyword.setText(keyword);
    }

	@Override
	public int getItemCount() {
		// A null list reports zero items, so no bind runs before setKeywords.
		return keywords != null ? keywords.size() : 0;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}
}
