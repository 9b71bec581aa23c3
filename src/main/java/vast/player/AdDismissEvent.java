package vast.player;

/** The ad closed (ended, skipped or left). */
public class AdDismissEvent {
}
