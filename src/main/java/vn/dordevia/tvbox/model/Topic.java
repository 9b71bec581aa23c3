/*
 * Holds a topic's id, title, thumbnail, description and its list of playlists.
 */
package vn.dordevia.tvbox.model;

import java.util.List;

import vn.dordevia.noleanback.media.model.Playlist;

public class Topic {
    public long topicId;
    public String title;
    public String thumb;
    public String desc;
    public List<Playlist> items;
}
