package app.event;

/** Play the video before the current one. */
public class PreviousVideoEvent {
}
