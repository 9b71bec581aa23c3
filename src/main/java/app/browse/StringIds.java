/*
 * Re-exports string resource ids: icon-font glyphs for each navigation entry in plain and selected
 * form, play and pause glyphs, lyrics toggle labels, decoder error messages, ad skip and speech
 * messages, and the user agent. Several fields are aliases of one resource under two names, so
 * editing that string changes both.
 */
package app.browse;

import vn.dordevia.tv.R;

/**
 * String resource ids: icon-font glyphs of the navigation column and player controls, labels and messages.
 */
public final class StringIds {
    /**
     * Each navigation entry has a plain and a Selected id, and they point at separate strings.
     */
    public static final int favoriteIcon = R.string.ic_nav_favorite;
    public static final int favoriteSelectedIcon = R.string.ic_nav_favorite_selected;
    public static final int searchIcon = R.string.ic_nav_search;
    public static final int searchSelectedIcon = R.string.ic_nav_search_selected;
    public static final int homeIcon = R.string.ic_nav_home;
    public static final int homeSelectedIcon = R.string.ic_nav_home_selected;
    public static final int topicsIcon = R.string.ic_nav_topics;
    public static final int topicsSelectedIcon = R.string.ic_nav_topics_selected;
    public static final int karaokeIcon = R.string.ic_nav_karaoke;
    public static final int karaokeSelectedIcon = R.string.ic_nav_karaoke_selected;
    public static final int settingsIcon = R.string.ic_nav_settings;
    public static final int settingsSelectedIcon = R.string.ic_nav_settings_selected;
    /**
     * playLabel and icon_play refer to the same string, as do pauseLabel and icon_pause.
     */
    public static final int playLabel = R.string.icon_play;
    public static final int pauseLabel = R.string.icon_pause;
    public static final int icon_play = R.string.icon_play;
    public static final int icon_pause = R.string.icon_pause;
    public static final int showLyrics = R.string.show_lyrics;
    public static final int hideLyrics = R.string.hide_lyrics;
    public static final int errorMessage = R.string.error_message;
    public static final int notificationTitle = R.string.notification_title;
    /**
     * Each decoder error appears twice: decoderQueryError with errorQueryingDecoders,
     * secureDecoderError with errorNoSecureDecoder, and decoderError with errorNoDecoder.
     */
    public static final int decoderQueryError = R.string.error_querying_decoders;
    public static final int secureDecoderError = R.string.error_no_secure_decoder;
    public static final int decoderError = R.string.error_no_decoder;
    public static final int errorQueryingDecoders = R.string.error_querying_decoders;
    public static final int errorNoSecureDecoder = R.string.error_no_secure_decoder;
    public static final int errorNoDecoder = R.string.error_no_decoder;
    public static final int skip_ad = R.string.skip_ad;
    public static final int skip_ad_countdown = R.string.skip_ad_countdown;
    public static final int speech_error = R.string.speech_error;
    public static final int speech_init = R.string.speech_init;
    /**
     * This is a string resource id, not the agent text itself; resolve it with getString.
     */
    public static final int userAgent = R.string.user_agent;
}
