/*
 * Compares an old and a new song list for DiffUtil: two songs count as the same item when their
 * songKey values are equal, and as unchanged when their songTitle values are equal.
 */
package adapters;

import java.util.List;

import androidx.recyclerview.widget.DiffUtil;

import vn.dordevia.noleanback.media.model.Song;

public class SongDiffCallback extends DiffUtil.Callback {

	List<Song> oldSongs;
	List<Song> newSongs;

	public SongDiffCallback(List<Song> oldSongs, List<Song> newSongs) {
		this.oldSongs = oldSongs;
		this.newSongs = newSongs;
	}

	@Override
	public int getOldListSize() {
		return oldSongs.size();
	}

	@Override
	public int getNewListSize() {
		return newSongs.size();
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		// Uses equals on the old song's title, so a null songTitle there throws. A same-key song
		// with a new title is reported as changed.
		return (oldSongs.get(oldItemPosition).songTitle.equals(newSongs.get(newItemPosition).songTitle));
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		return (oldSongs.get(oldItemPosition).songKey.equals(newSongs.get(newItemPosition).songKey));
	}

	@Override
	public Object getChangePayload(int oldItemPosition, int newItemPosition) {
		// Defers to DiffUtil.Callback's default payload, so no partial-change payload is supplied.
		return super.getChangePayload(oldItemPosition, newItemPosition);
	}
}
