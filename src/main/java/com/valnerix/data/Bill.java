/*
 * Read-only holder for one bill: account, link, sum as text, and numeric month and year. Nothing
 * is validated, so any month value is accepted.
 */
package com.valnerix.data;

public class Bill {
    private final String ls, link, sum;
    private final int month, year;

    public Bill(String ls, String link, String sum, int month, int year) {
        this.ls = ls;
        this.link = link;
        this.sum = sum;
        this.month = month;
        this.year = year;
    }

    public String getLs() { return ls; }

    public String getLink() { return link; }

    public String getSum() { return sum; }

    public int getMonth() { return month; }

    public int getYear() { return year; }
}
