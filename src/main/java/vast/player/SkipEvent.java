package vast.player;

/** The user skipped the ad. */
public class SkipEvent {
}
