// Stand-in for the Yandex ad error handed to a loader's failure callback.
package com.yandex.mobile.ads;

public class AdRequestError {
    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
