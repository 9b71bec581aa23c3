package event;

/** A request failed because the device is offline. */
public class NoInternetEvent {
}
