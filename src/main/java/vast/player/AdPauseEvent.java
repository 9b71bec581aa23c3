package vast.player;

/** The ad player left while paused. */
public class AdPauseEvent {
}
