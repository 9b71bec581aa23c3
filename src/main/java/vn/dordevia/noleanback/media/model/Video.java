/*
 * Video data with streams, ad data and a tracking URL, plus a thumbnail helper and a builder for a
 * fixed sample instance. Unlike the other media models, it does not extend Media.
 */
package vn.dordevia.noleanback.media.model;

import java.util.List;

import vn.dordevia.noleanback.ad.model.AdVast;

import helper.HandlerContext;

public class Video {
    public String videoKey;
    public String videoTitle;
    public String videoImage;
    public long artistId;
    public String artistName;
    public String time;
    public int view;
    public int videoOrdinal;
    public String songKey;
    public String urlTracking;
    public List<StreamQuality> streamURL;
    public AdVast advVast;
    public String warning;
    public long datePublish;

    /**
     * A null image gives null. A ".jpg" image gets a suffix from HandlerContext.randomSuffix(),
     * and any other image comes back unchanged.
     */
    public String getHighQualityVideoThumb() {
        if (videoImage == null) {
            return null;
        } else if (videoImage.contains(".jpg")) {
            return HandlerContext.withSuffix(videoImage, HandlerContext.randomSuffix());
        }
        return videoImage;
    }

    /**
     * Returns a new sample video with fixed fields and no ad data, leaving the object it is called
     * on untouched. Fields not set here, such as streamURL, warning and datePublish, keep their
     * defaults.
     */
    public Video getInstance() {
        Video video = new Video();
        video.advVast = null;
        video.videoKey = "cSyv5ozS1BPFA";
        video.videoTitle = "Hãy Trao Cho Anh";
        video.videoImage = "https://avatar.media.example/mv/2019/07/02/9/a/1/7/1562039387631.jpg";
        video.artistName = "Sơn Tùng M-TP, Snoop Dogg, Madison Beer";
        video.time = "04:22";
        video.view = 345697;
        video.artistId = 63207;
        video.songKey = "vtEybe9NxLw7";
        video.videoOrdinal = 0;
        video.urlTracking = "https://log.media.example/tv.gif?key=cSyv5ozS1BPFA&type=video&provider=vendor&deviceid=674F6F81EB3140E09B490A3C8321C0D8&username=&osname=Android&osversion=27&appname=DemoPlayerApp&appversion=3.0.5-vendor (15/03/2019 - 11:07)";
        return video;
    }
}
