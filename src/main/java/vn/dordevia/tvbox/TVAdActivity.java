/*
 * Supplies the network side of a VAST ad player. Log and tracking URLs are sent as background
 * requests on the IO scheduler, and their results are delivered to handlers on the main thread
 * that do nothing with them. A VAST document is fetched and parsed. If it is a wrapper, its
 * redirect link is requested in turn, so createVastRequest and resolveVastData call each other
 * until a non-wrapper result is emitted.
 */
package vn.dordevia.tvbox;

import app.api.MediaApi;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import vast.player.VastParser;

import vast.player.VastPlayerActivity;

import vn.dordevia.noleanback.ad.model.VastData;

public class TVAdActivity extends VastPlayerActivity {

    @Override
    protected void fireLog(String url) {
        // A null or empty URL makes no request at all.
        if (url != null && url.length() > 0) {
            // The subscription is registered with the base activity, which holds the request while
            // it runs.
            addSubscription(MediaApi.fetchRawText(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            xml -> onAdXmlLoaded(xml),
                            err -> err.printStackTrace()));
        }
    }

    @Override
    protected void fireTracking(String url) {
        if (url != null && url.length() > 0) {
            addSubscription(MediaApi.sendVoidRequest(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            _v -> onAdTracked(_v),
                            err -> err.printStackTrace()));
        }
    }

    private static void onAdXmlLoaded(String xml) throws Throwable {
    }

    private static void onAdTracked(Void _v) throws Throwable {
    }

    @Override
    protected Flowable<VastData> createVastRequest(String vastUrl) {
        // The returned Flowable is lazy, so nothing is fetched until the player subscribes to it.
        return MediaApi.getLyricText(vastUrl)
                .flatMap(VastParser::parseAsync)
                .flatMap(wrapper -> resolveVastData(wrapper));
    }

    private Publisher<VastData> resolveVastData(VastData vastData) throws Throwable {
        // A wrapper carries no media of its own, so its redirect link is requested again. For
        // example, wrapper, then wrapper, then inline makes three requests, and only the inline
        // result is emitted.
        if (vastData.type == VastData.VastType.WRAPPER) {
            return createVastRequest(vastData.wrapperRedirectLink);
        }
        else {
            return Flowable.just(vastData);
        }
    }
}
