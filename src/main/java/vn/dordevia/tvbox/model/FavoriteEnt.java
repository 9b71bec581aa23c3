/*
 * Carries three separate favorite lists, for playlists, songs and videos, with no logic.
 */
package vn.dordevia.tvbox.model;

import java.util.List;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.Video;

public class FavoriteEnt {
    public List<Playlist> albums;
    public List<Song> songs;
    public List<Video> videos;

}
