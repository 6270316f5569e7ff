/*
 * Read-only pair of a webcam's address text and its URL.
 */
package com.valnerix.data;

public class Webcam {
    private final String address, url;

    public Webcam(String address, String url) {
        this.address = address;
        this.url = url;
    }

    public String getAddress() { return address; }

    public String getUrl() { return url; }
}
