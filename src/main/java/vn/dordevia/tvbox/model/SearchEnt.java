/*
 * Holds one search result state: the keyword, a result type, and lists of songs, videos and
 * playlists. Each of the three lists has its own int page index.
 */
package vn.dordevia.tvbox.model;

import app.type.RankType;

import java.util.List;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.Video;

public class SearchEnt {
    public RankType type;
    public int songPageIndex;
    public int videoPageIndex;
    public int albumPageIndex;

    public List<Song> songs;
    public List<Video> videos;
    public List<Playlist> albums;

    public String keyword;
}
