package event;

/** Switch the UI language. */
public class LanguageChangeEvent {
}
