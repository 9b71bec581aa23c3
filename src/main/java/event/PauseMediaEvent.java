package event;

/** Pause the music player (a video is about to play). */
public class PauseMediaEvent {
}
