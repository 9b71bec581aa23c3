/*
 * Holds a genre id and name, plus a mutable selection flag.
 */
package vn.dordevia.tvbox.model;

public class KaraokeGenre {
    public int genreId;
    public String genreName;
    public boolean isSelected;
}
