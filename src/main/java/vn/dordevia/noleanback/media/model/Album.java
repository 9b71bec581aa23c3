/*
 * Plain data holder extending Media with public fields for a playlist's key, title, images, song
 * counts and list, share link and flags; it has no behavior of its own.
 */
package vn.dordevia.noleanback.media.model;

import java.util.List;

public class Album extends Media {
    public int albumOrdinal;
    public String playlistKey;
    public String playlistTitle;
    public String playlistImage;
    public String playlistCover;
    public int totalSongs;
    public int listened;
    public List<Song> listSong;
    public String description;
    public boolean loadmore;
    public String linkShare;
    public long dateModified;
    public boolean isFavorite;
    public String artistName;
}
