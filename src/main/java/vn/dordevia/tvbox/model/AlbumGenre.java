/*
 * Groups playlists under one genre id and name; Gson fills the playlist list from the JSON key
 * "items".
 */
package vn.dordevia.tvbox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.dordevia.noleanback.media.model.Playlist;

public class AlbumGenre {
    @SerializedName("items")
    public List<Playlist> albums;
    public long genreId;
    public String genreName;

}
