package app.events;

/** Focus left the related videos: hide them. */
public class RelatedViewEvent {
}
