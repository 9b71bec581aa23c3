/*
 * Data holder for a lyric: id, text, timed text, a key string, parsed rows and a highlight flag.
 */
package vn.dordevia.noleanback.media.model;

import java.util.List;

import lyrics.Lyrics;

public class Lyric {
    public long lyricId;
    public String content;
    public boolean highlightCurrentLine;
    public List<Lyrics> lyricRows;
    public String timedLyric;
    public String keyDecryptLyric;
}
