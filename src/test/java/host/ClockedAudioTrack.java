package host;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output: Robolectric's AudioTrack, whose play head moves with the clock while the
 * track plays (as a sound card would), so that a player's songs last their length. Robolectric's
 * own shadow reports every written frame as played, which ends a song as soon as it is buffered.
 * Used through {@code @Config(shadows = ClockedAudioTrack.class)}.
 */
@Implements(AudioTrack.class)
public class ClockedAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long frames;
    private long lastAt = -1;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (lastAt >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            frames += (now - lastAt) * track.getSampleRate() / 1000;
        }
        lastAt = now;
        return (int) frames;
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        frames = 0;
    }
}
