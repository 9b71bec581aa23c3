package event;

/** Show the login dialog. */
public class RequestLoginEvent {

    public final boolean fromUser;

    public RequestLoginEvent(boolean fromUser) {
        this.fromUser = fromUser;
    }
}
