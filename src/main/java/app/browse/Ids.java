/*
 * Gathers view id constants for the player screen in one place, so the fragment can pass them to
 * findViewById and compare them in its click and focus handlers. The first block holds literal
 * values; findViewById returns null for any id that no view in the inflated layout carries, and
 * the fragment dereferences most of its bound views without a check. After the literals come
 * aliases of three control ids under the presenters' names, then constants copied from the
 * generated R class.
 */
package app.browse;

import vn.dordevia.tv.R;

/**
 * All fields are public static final ints; the literal ones and their aliases are compile-time
 * constants, so their values are copied into every class that uses them, and changing one requires
 * those classes to be recompiled.
 */
public final class Ids {
    public static final int reservedA = 2131231014;
    public static final int lyricsButton = 2131231316;
    public static final int reservedB = 2131231025;
    /**
     * A click on the view with this id toggles the more menu instead of reaching the presenter.
     */
    public static final int optionsButton = 2131231317;
    public static final int blurredBackground = 2131231028;
    public static final int skipNextButton = 2131231325;
    public static final int placeholderImage = 2131231029;
    public static final int reservedD0 = 2131231326;
    public static final int reservedE = 2131231040;
    public static final int reservedE0 = 2131231327;
    public static final int secondaryEqualizer = 2131231041;
    /**
     * Used by ControlButton.PLAY_PAUSE, by the fallback in requestFocusOnGrid and by the
     * playButton alias; button_play_pause below is a separate field read from R.
     */
    public static final int playPauseButton = 2131231331;
    public static final int reservedG = 2131231046;
    public static final int reservedG0 = 2131231332;
    public static final int reservedH = 2131231053;
    public static final int primaryLabel = 2131231334;
    public static final int thumbnailImage = 2131231056;
    public static final int secondaryLabel = 2131231335;
    public static final int artworkImage = 2131231059;
    public static final int skipPreviousButton = 2131231337;
    public static final int reservedK = 2131231062;
    public static final int reservedK0 = 2131231338;
    public static final int playlistLayout = 2131231088;
    public static final int reservedL0 = 2131231339;
    public static final int reservedM = 2131231089;
    /**
     * streamQualityButton and playlistButton, two lines below, both toggle the playlist in
     * onClick; only streamQualityButton is bound to a field and gains focus when the playlist
     * closes.
     */
    public static final int streamQualityButton = 2131231340;
    public static final int reservedN = 2131231090;
    public static final int playlistButton = 2131231341;
    public static final int reservedO = 2131231091;
    public static final int repeatButton = 2131231348;
    /**
     * The view with this id is cast to NavigationTrackingRelativeLayout during binding, so it must
     * be that type.
     */
    public static final int navigationLayout = 2131231105;
    public static final int reservedP0 = 2131231349;
    /**
     * The recycler view under this id must have a SimpleItemAnimator as its item animator, or
     * binding fails.
     */
    public static final int recyclerView = 2131231106;
    public static final int reservedQ0 = 2131231350;
    public static final int reservedR = 2131231112;
    public static final int detailLabel = 2131231351;
    public static final int reservedS = 2131231114;
    public static final int reservedS0 = 2131231352;
    public static final int reservedT = 2131231115;
    public static final int shuffleButton = 2131231354;
    public static final int reservedU = 2131231121;
    public static final int reservedU0 = 2131231355;
    public static final int reservedV = 2131231124;
    public static final int reservedV0 = 2131231356;
    public static final int loadingProgress = 2131231138;
    public static final int darkModeButton = 2131231357;
    public static final int reservedX = 2131231139;
    public static final int artistNameLabel = 2131231358;
    public static final int reservedY = 2131231147;
    public static final int songTitleLabel = 2131231359;
    public static final int reservedZ = 2131231159;
    public static final int titleLabel = 2131231360;
    public static final int reservedLowerA = 2131230842;
    public static final int reservedLowerA0 = 2131231166;
    public static final int artistLabel = 2131231361;
    public static final int secondaryLayout = 2131230844;
    public static final int reservedLowerB0 = 2131231167;
    public static final int reservedLowerB1 = 2131231362;
    public static final int songLayout = 2131230847;
    public static final int reservedLowerC0 = 2131231169;
    public static final int reservedLowerC1 = 2131231363;
    public static final int tertiaryLayout = 2131230850;
    public static final int reservedLowerD0 = 2131231172;
    public static final int reservedLowerD1 = 2131231365;
    public static final int moreMenuLayout = 2131230851;
    public static final int seekBar = 2131231179;
    public static final int songSubtitleLabel = 2131231367;
    public static final int primaryLayout = 2131230852;
    public static final int reservedLowerF0 = 2131231180;
    public static final int reservedLowerF1 = 2131231368;
    public static final int emptyStateLayout = 2131230853;
    /**
     * headerLabel and footerLabel must be BaseIconFontView instances, since binding sets a
     * typeface on them without a null check.
     */
    public static final int headerLabel = 2131231282;
    public static final int reservedLowerG1 = 2131231372;
    public static final int reservedLowerH = 2131230855;
    public static final int footerLabel = 2131231285;
    public static final int reservedLowerH1 = 2131231380;
    public static final int reservedLowerI = 2131230856;
    public static final int reservedLowerI0 = 2131231286;
    public static final int reservedLowerI1 = 2131231395;
    public static final int reservedLowerJ = 2131230857;
    public static final int reservedLowerJ0 = 2131231289;
    public static final int reservedLowerJ1 = 2131231396;
    public static final int reservedLowerK = 2131230858;
    public static final int subtitleLabel = 2131231290;
    /**
     * backgroundImage is bound to a field but, unlike the other image ids, is only nulled on
     * release, not recycled.
     */
    public static final int backgroundImage = 2131230870;
    public static final int reservedLowerL0 = 2131231291;
    public static final int reservedLowerM = 2131230872;
    public static final int reservedLowerM0 = 2131231292;
    public static final int reservedLowerN = 2131230882;
    public static final int elapsedLabel = 2131231293;
    public static final int reservedLowerO = 2131230883;
    public static final int reservedLowerO0 = 2131231295;
    public static final int primaryEqualizer = 2131230953;
    public static final int reservedLowerP0 = 2131231297;
    public static final int reservedLowerQ = 2131230955;
    public static final int reservedLowerQ0 = 2131231298;
    public static final int reservedLowerR = 2131230956;
    public static final int reservedLowerR0 = 2131231300;
    public static final int reservedLowerS = 2131230967;
    public static final int durationLabel = 2131231301;
    public static final int reservedLowerT = 2131230968;
    public static final int reservedLowerT0 = 2131231303;
    public static final int contentView = 2131230996;
    public static final int favoriteButton = 2131231304;
    public static final int reservedLowerV = 2131230999;
    public static final int reservedLowerV0 = 2131231305;
    public static final int reservedLowerW = 2131231001;
    public static final int songIcon = 2131231308;
    public static final int reservedLowerX = 2131231009;
    public static final int reservedLowerX0 = 2131231309;
    public static final int reservedLowerY = 2131231010;
    public static final int reservedLowerY0 = 2131231311;
    public static final int reservedLowerZ = 2131231011;
    public static final int reservedLowerZ0 = 2131231312;

    // The presenters' names of the player controls above.
    public static final int playButton = playPauseButton;
    /**
     * Like playButton above, these aliases hold exactly the value of the field they name, so a
     * click id compared against either name matches the same view.
     */
    public static final int previousButton = skipPreviousButton;
    public static final int nextButton = skipNextButton;

    // Ids of the video player, row, item and VAST layouts, taken from R.
    public static final int action_item = R.id.tv_item_quality;
    public static final int action_row = R.id.ll_quality;
    public static final int artist = R.id.artist;
    public static final int background_image = R.id.background_image;
    public static final int bottom_panel = R.id.bottom_panel;
    public static final int button_fast_forward = R.id.button_fast_forward;
    public static final int button_favorite = R.id.tv_favorite_in_media_player;
    public static final int button_pause = R.id.button_pause;
    /**
     * Reads R.id.playPauseButton, which shares its name with the literal playPauseButton field
     * above but is a different constant.
     */
    public static final int button_play_pause = R.id.playPauseButton;
    public static final int button_skip_next = R.id.tv_next_video;
    public static final int button_skip_previous = R.id.tv_previous_video;
    public static final int container = R.id.container;
    public static final int contentContainer = R.id.contentContainer;
    public static final int controls_group = R.id.controls_group;
    public static final int controls_layout = R.id.controls_layout;
    public static final int current_time = R.id.current_time;
    public static final int current_time_view = R.id.current_time_view;
    public static final int description = R.id.description;
    public static final int duration = R.id.duration;
    public static final int duration_view = R.id.duration_view;
    public static final int focus_left = R.id.include_replay;
    public static final int focus_right = R.id.include_play_next;
    public static final int info_layout = R.id.info_layout;
    public static final int label = R.id.label;
    public static final int loading_indicator = R.id.loading_indicator;
    public static final int loading_view = R.id.loading_view;
    public static final int logo = R.id.logo;
    public static final int navigation_root = R.id.navigation_root;
    public static final int primaryIcon = R.id.primaryIcon;
    public static final int progress_layout = R.id.progress_layout;
    public static final int retryButton = R.id.retryButton;
    public static final int rowContainer = R.id.rowContainer;
    public static final int rowList = R.id.rowList;
    public static final int rowTitle = R.id.rowTitle;
    public static final int rows = R.id.rrv_related;
    public static final int secondaryIcon = R.id.secondaryIcon;
    /**
     * seek_bar here and seekBar above are separate constants; the fragment binds its seek bar
     * through seekBar.
     */
    public static final int seek_bar = R.id.seek_bar;
    public static final int seek_handle = R.id.seek_handle;
    public static final int seek_position = R.id.seek_position;
    public static final int skip_btn = R.id.skip_btn;
    public static final int skip_countdown_view = R.id.skip_countdown_view;
    public static final int skip_icon_view = R.id.skip_icon_view;
    public static final int subtitle = R.id.subtitle;
    public static final int thumb = R.id.thumb;
    public static final int title = R.id.title;
    public static final int top_panel = R.id.top_panel;
    public static final int video_player_view = R.id.video_player_view;
}
