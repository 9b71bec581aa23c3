// Stand-in for ExoPlayer's IMA extension (com.google.android.exoplayer:extension-ima), which the registry does not
// serve. It plays no IMA ads: the app shows its own VAST ads through vast/player. It hands AdsMediaSource an ad
// playback state without ad groups, so the content behind it plays as it would without ads.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(context);
        }
    }

    private final Context context;
    private final Map<AdsMediaSource, EventListener> listeners = new HashMap<>();
    private DataSpec adTagDataSpec;
    private ViewGroup adViewGroup;
    private Player player;
    private boolean released;

    private ImaAdsLoader(Context context) {
        this.context = context;
    }

    public void setAdTagDataSpec(DataSpec adTagDataSpec) {
        this.adTagDataSpec = adTagDataSpec;
    }

    public DataSpec getAdTagDataSpec() {
        return adTagDataSpec;
    }

    /** Remembers the ad tag and the overlay; there is no ad server to ask, so no ads are scheduled. */
    public void requestAds(DataSpec adTagDataSpec, ViewGroup adViewGroup) {
        this.adTagDataSpec = adTagDataSpec;
        this.adViewGroup = adViewGroup;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
            AdViewProvider adViewProvider, EventListener eventListener) {
        if (released) return;
        this.adTagDataSpec = adTagDataSpec;
        listeners.put(adsMediaSource, eventListener);
        // No ad groups: the ads media source exposes the content timeline unchanged.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        listeners.remove(adsMediaSource);
    }

    /** Stops every source this loader was started for. */
    public void stop() {
        listeners.clear();
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
            IOException exception) {
    }

    @Override
    public void release() {
        released = true;
        listeners.clear();
        player = null;
        adViewGroup = null;
    }
}
