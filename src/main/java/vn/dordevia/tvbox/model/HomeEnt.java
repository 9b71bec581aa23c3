/*
 * Holds the lists that make up one home screen payload: top image strings, playlists, showcase
 * entries, new songs, three groups of videos, and topics. It has no logic, and since no field has
 * an initializer, any list stays null until it is filled.
 */
package vn.dordevia.tvbox.model;

import java.util.List;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.Video;

public class HomeEnt {
    public List<String> imageTop;
    public List<Playlist> listenToday;
    public List<ShowcaseEnt> showcase;
    public List<Song> songNew;
    public List<Playlist> albumHot;
    public List<Video> karaoke;
    public List<Video> comedy;
    public List<Video> mvHot;

    public List<Topic> topic;

}
