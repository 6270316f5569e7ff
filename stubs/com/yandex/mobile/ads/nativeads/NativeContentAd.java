// Stand-in for a Yandex native ad type; no ad of it is ever loaded.
package com.yandex.mobile.ads.nativeads;

public interface NativeContentAd extends NativeGenericAd {
}
