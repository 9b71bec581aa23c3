/*
 * Playlist data with its song list. Helpers check how many songs it holds and rewrite its
 * thumbnail URL through HandlerContext. getInstance builds a fixed sample playlist.
 */
package vn.dordevia.noleanback.media.model;

import java.util.ArrayList;
import java.util.List;

import helper.HandlerContext;

public class Playlist extends Media {
    public String playlistKey;
    public String playlistTitle;
    public String playlistImage;
    public String playlistCover;
    public String artistName;
    public int listened;
    public List<Song> listSong;
    public boolean isFavorite;
    /**
     * For this check and hasSong, a null song list counts as having no songs.
     */
    public boolean hasOneSong() {
        return listSong != null && listSong.size() == 1;

    }

    public boolean hasSong() {
        return listSong != null && listSong.size() > 0;

    }

    /**
     * A null image gives null. An image containing ".jpg" gets HandlerContext's suffix for that
     * URL, and any other image is returned as is.
     */
    public String getHighQualityThumb() {
        if (playlistImage == null) {
            return null;
        } else if (playlistImage.contains(".jpg")) {
            return HandlerContext.withSuffix(playlistImage, HandlerContext.suffixFor(playlistImage));
        }
        return playlistImage;
    }

    /**
     * Builds a separate sample playlist with fixed values and an empty song list, so hasSong() is
     * false on it. The object this is called on is left unchanged.
     */
    public Playlist getInstance() {
        Playlist playlist = new Playlist();
        playlist.isFavorite = false;
        playlist.playlistKey = "cSyv5ozS1BPFA";
        playlist.playlistTitle = "Hãy Trao Cho Anh";
        playlist.playlistImage = "https://avatar.media.example/mv/2019/07/02/9/a/1/7/1562039387631.jpg";
        playlist.playlistCover = "https://avatar.media.example/mv/2019/07/02/9/a/1/7/1562039387631.jpg";
        playlist.artistName = "Sơn Tùng M-TP, Snoop Dogg, Madison Beer";
        playlist.listened = 345697;
        playlist.listSong = new ArrayList<>();
        return playlist;
    }
}
