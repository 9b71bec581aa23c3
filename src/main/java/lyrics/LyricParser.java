/*
 * Wraps the rows of the LRC builder. parse builds them from the text, and toList turns each row,
 * in order, into a Lyrics with an int time and the row's content.
 */
package lyrics;

import com.cyrarex.lyric.DefaultLrcBuilder;
import com.cyrarex.lyric.LrcRow;

import java.util.ArrayList;
import java.util.List;

/** LRC text to timed lyric lines, in time order, through the repo's LRC builder. */
public class LyricParser {

    private final List<LrcRow> rows;

    private LyricParser(List<LrcRow> rows) {
        this.rows = rows;
    }

    public static LyricParser parse(String lrc) {
        List<LrcRow> rows = new DefaultLrcBuilder().getLrcRows(lrc);
        // A null result from the builder becomes an empty list, so toList always has a list to
        // walk.
        return new LyricParser(rows != null ? rows : new ArrayList<LrcRow>());
    }

    public static List<Lyrics> toList(LyricParser parser) {
        List<Lyrics> lyrics = new ArrayList<>();
        for (LrcRow row : parser.rows) {
            lyrics.add(new Lyrics((int) row.time, row.content));
        }
        return lyrics;
    }
}
