package lyrics;

/** One line of a song's lyrics: its start in milliseconds (-1 for untimed lyrics) and its text. */
public class Lyrics {

    public int time;
    public String text;

    public Lyrics(int time, String text) {
        this.time = time;
        this.text = text;
    }
}
