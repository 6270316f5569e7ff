// Stand-in for the Yandex ad request: carries nothing, the stand-in loader serves no ad.
package com.yandex.mobile.ads;

public class AdRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
