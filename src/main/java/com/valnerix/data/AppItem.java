/*
 * Read-only holder for one request in a list: number, date, title, and a payment flag with sum and
 * service text. Values are stored exactly as passed; nothing is parsed or checked.
 */
package com.valnerix.data;

public class AppItem {
    private final String number, date, title, paySum, payService;
    private final int isPay;

    public AppItem(String number, String date, String title, int isPay, String paySum, String payService) {
        this.number = number;
        this.date = date;
        this.title = title;
        this.isPay = isPay;
        this.paySum = paySum;
        this.payService = payService;
    }

    public String getNumber() { return number; }

    public String getDate() { return date; }

    public String getTitle() { return title; }

    public int getIsPay() { return isPay; }

    public String getPaySum() { return paySum; }

    public String getPayService() { return payService; }
}
