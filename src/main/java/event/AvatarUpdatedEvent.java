package event;

/** The user's avatar was loaded and drawn into the navigation column. */
public class AvatarUpdatedEvent {
}
