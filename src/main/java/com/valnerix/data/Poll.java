/*
 * Read-only holder for one poll: id, topic and answer count, each kept as the string it was built
 * with.
 */
package com.valnerix.data;

public class Poll {
    private final String id, topic, answersCount;

    public Poll(String id, String topic, String answersCount) {
        this.id = id;
        this.topic = topic;
        this.answersCount = answersCount;
    }

    public String getId() { return id; }

    public String getTopic() { return topic; }

    public String getAnswersCount() { return answersCount; }
}
