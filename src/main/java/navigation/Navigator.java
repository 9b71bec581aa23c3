/*
 * Static entry points that each build an explicit intent for one screen and start it from the
 * caller's activity. Models travel as JSON strings from the app's shared Gson, and dialog kinds
 * travel as enum ordinals under the key from DialogActivity. Only voice search is started for a
 * result.
 */
package navigation;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import vn.dordevia.noleanback.VoiceRecognitionActivity;
import vn.dordevia.noleanback.ad.model.Vast;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.MusicPlayerActivity;
import vn.dordevia.tvbox.SplashActivity;
import vn.dordevia.tvbox.TVAdActivity;
import vn.dordevia.tvbox.VideoPlayerActivity;
import vn.dordevia.tvbox.activity.DialogActivity;
import vn.dordevia.tvbox.base.TVApp;

/** Opens the app's screens with the extras each one reads. */
public final class Navigator {

    /** MainActivity reads the voice keyword back under this request code. */
    public static final int REQUEST_VOICE_SEARCH = 1000;

    private Navigator() {
    }

    public static void playPlaylist(Activity activity, Playlist playlist, int position) {
        Intent intent = new Intent(activity, MusicPlayerActivity.class);
        // The playlist is passed as a JSON string rather than a Parcelable, so the receiving
        // screen has to parse it back with Gson.
        intent.putExtra("EXTRA_PLAYLIST", TVApp.gson.toJson(playlist));
        intent.putExtra("EXTRA_POS", position);
        activity.startActivity(intent);
    }

    public static void playVideo(Activity activity, Video video, List<Video> relatedVideos, String relatedTitle) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("extra_video", TVApp.gson.toJson(video));
        // The title extra is set even when it is null, but the related-list extra is added only
        // when a list is given, so the receiver must cope with it being absent.
        intent.putExtra("extra_related_videos_title", relatedTitle);
        if (relatedVideos != null) {
            intent.putExtra("extra_related_videos", TVApp.gson.toJson(relatedVideos));
        }
        activity.startActivity(intent);
    }

    public static void openVideo(Activity activity, Video video, List<Video> relatedVideos, String relatedTitle) {
        // The same as playVideo: both names open VideoPlayerActivity with the same extras.
        playVideo(activity, video, relatedVideos, relatedTitle);
    }

    public static void showAd(Activity activity, Vast vast) {
        Intent intent = new Intent(activity, TVAdActivity.class);
        intent.putExtra("extra_ad", TVApp.gson.toJson(vast));
        activity.startActivity(intent);
    }

    public static void openVoiceSearch(Activity activity) {
        // The outcome reaches only the onActivityResult of the activity passed in here, so a
        // caller that does not handle that request code gets nothing back.
        activity.startActivityForResult(new Intent(activity, VoiceRecognitionActivity.class), REQUEST_VOICE_SEARCH);
    }

    public static void openNoConnection(Activity activity) {
        openDialog(activity, DialogActivity.DialogType.NO_INTERNET);
    }

    public static void openUpgradeVip(Activity activity) {
        openDialog(activity, DialogActivity.DialogType.VIP);
    }

    /** There is no onboarding screen: a first launch that skipped the splash goes through it. */
    public static void openOnboarding(Activity activity) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

    private static void openDialog(Activity activity, DialogActivity.DialogType type) {
        Intent intent = new Intent(activity, DialogActivity.class);
        // The type is sent as its ordinal, so the receiver maps it back by declaration order;
        // reordering DialogType's constants changes which dialog a given number opens.
        intent.putExtra(DialogActivity.ExtraKey.EXTRA_DIALOG_TYPE.getValue(), type.ordinal());
        activity.startActivity(intent);
    }
}
