// Stand-in for the Yandex native banner view: an empty view that shows no ad.
package com.yandex.mobile.ads.nativeads.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.mobile.ads.nativeads.NativeGenericAd;

public class NativeBannerView extends View {
    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAd(NativeGenericAd ad) {
    }
}
