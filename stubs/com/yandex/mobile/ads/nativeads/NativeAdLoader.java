// Stand-in for the Yandex native ad loader: every load reports that no ad could be loaded.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

public class NativeAdLoader {
    private OnImageAdLoadListener listener;

    public interface OnImageAdLoadListener {
        void onImageAdLoaded(NativeImageAd nativeAd);

        void onAppInstallAdLoaded(NativeAppInstallAd nativeAd);

        void onContentAdLoaded(NativeContentAd nativeAd);

        void onAdFailedToLoad(AdRequestError error);
    }

    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
    }

    public void setOnLoadListener(OnImageAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the Yandex loader, which requests an ad, this ignores the request and only posts a
     * failure.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdFailedToLoad(new AdRequestError("No ads found"));
            }
        });
    }
}
