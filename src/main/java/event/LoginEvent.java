package event;

/** A user logged in (autoLogin: from a saved login rather than the login dialog). */
public class LoginEvent {

    public final boolean autoLogin;
    public final boolean showMyMusic;

    public LoginEvent(boolean autoLogin, boolean showMyMusic) {
        this.autoLogin = autoLogin;
        this.showMyMusic = showMyMusic;
    }
}
