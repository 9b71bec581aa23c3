/*
 * Shows karaoke genres as focusable items, choosing each item's background from the genre's
 * isSelected flag. It has no focus or unfocus animators and a zero item margin. The constructor
 * registers the adapter as its own focus listener, and both callbacks have empty bodies.
 */
package adapters;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.rows.FocusableItemAdapter;
import app.rows.OnItemFocusListener;

import holder.KeywordViewHolder;

import vn.dordevia.tv.R;
import vn.dordevia.tvbox.model.KaraokeGenre;

public class KaraokeGenreAdapter extends FocusableItemAdapter<KeywordViewHolder> implements OnItemFocusListener {
	private List<KaraokeGenre> genres;
	private Context context;

	public KaraokeGenreAdapter() {
		super();
		// Registered in the constructor, before any view holder or data exists.
		setOnItemFocusListener(this);
	}

	public List<KaraokeGenre> getGenres() {
		return genres;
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
		context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.item_keyword_karaoke, parent, false);
		return new KeywordViewHolder(view);
	}

	@Override
    public void onBindViewHolder(KeywordViewHolder viewHolder, int position) {
		KaraokeGenre genre = genres.get(position);

		// The background is picked only at bind time, so changing isSelected on a genre shows only
		// after that position is bound again.
		viewHolder.itemView.setBackgroundResource(genre.isSelected ? R.drawable.selector_bg_karaoke_selected : R.drawable.selector_bg_karaoke);
		// Text comes from genreName; a null genres list never reaches here because getItemCount
		// reports zero.
		viewHolder.keyword.setText(genre.genreName);
    }

	@Override
	public int getItemCount() {
		// Null genres gives zero items.
		return genres != null ? genres.size() : 0;
	}

	public void setGenres(List<KaraokeGenre> genres) {
		// Stored by reference, so later edits to the same list objects are seen on the next bind.
		this.genres = genres;
	}

	@Override
	public void onItemFocused(RecyclerView parent, View view, int position) {

	}

	@Override
	public void onItemUnfocused(RecyclerView parent, View view, int position) {

	}
}
