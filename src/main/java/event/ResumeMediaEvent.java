package event;

/** Resume the music player. */
public class ResumeMediaEvent {
}
