/*
 * Groups videos under one genre id and name; Gson fills the video list from the JSON key "items".
 */
package vn.dordevia.tvbox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.dordevia.noleanback.media.model.Video;

public class VideoGenre {
    @SerializedName("items")
    public List<Video> videos;
    public long genreId;
    public String genreName;

}
