package lyrics;

import com.cyrarex.lyric.Arc4;

/** Opens a timed-lyric file as served: RC4-encrypted LRC text under the lyric's key. */
public class LyricLoader {

    public static String load(String body, String key) throws Exception {
        return Arc4.decrypt(body, key);
    }
}
