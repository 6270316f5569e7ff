/*
 * Read-only holder for one news item: id, date, topic, text and a read flag, all fixed at
 * construction. Id and date stay strings and are not parsed.
 */
package com.valnerix.data;

public class New {
    private final String id, date, topic, text;
    private final boolean isRead;

    public New(String id, String date, String topic, String text, boolean isRead) {
        this.id = id;
        this.date = date;
        this.topic = topic;
        this.text = text;
        this.isRead = isRead;
    }

    public String getId() { return id; }

    public String getDate() { return date; }

    public String getTopic() { return topic; }

    public String getText() { return text; }

    public boolean isRead() { return isRead; }
}
