package app.event;

/** The VIP dialog was closed. */
public class VipDialogDismissEvent {
}
