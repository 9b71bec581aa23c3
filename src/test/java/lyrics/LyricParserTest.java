/*
 * Checks that LyricParser.parse turns LRC text into timed lyrics and that toList returns them as
 * Lyrics lines, each with its start in milliseconds, ordered by time.
 */
package lyrics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Timed lyrics: LRC lines become lines with their start in milliseconds, in time order. */
@RunWith(RobolectricTestRunner.class)
public class LyricParserTest {

    @Test
    public void lrcLinesGetTheirTimes() {
        // The [ti:Song] tag gives no line, and a line with two stamps gives one line per stamp:
        // 00:01.50 is 1500 ms, 00:03.00 is 3000 and 00:05.25 is 5250, three lines in all.
        String lrc = "[ti:Song]\n[00:03.00]second\n[00:01.50][00:05.25]first and again\n";
        List<Lyrics> lines = LyricParser.toList(LyricParser.parse(lrc));
        assertEquals(3, lines.size());
        assertEquals(1500, lines.get(0).time);
        assertEquals("first and again", lines.get(0).text);
        assertEquals(3000, lines.get(1).time);
        assertEquals("second", lines.get(1).text);
        assertEquals(5250, lines.get(2).time);
    }

    @Test
    public void emptyTextGivesNoLines() {
        // Empty input must give an empty list rather than fail.
        assertEquals(0, LyricParser.toList(LyricParser.parse("")).size());
    }
}
