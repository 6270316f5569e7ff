// Stand-in for the Yandex native ad types; no ad of them is ever loaded.
package com.yandex.mobile.ads.nativeads;

public interface NativeGenericAd {
}
