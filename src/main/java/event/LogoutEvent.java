package event;

/** The user logged out, or the account changed. */
public class LogoutEvent {
}
