/*
 * Plain holder for one usage event: the package it concerns, its timestamp and an int event type,
 * with getters and setters and no behaviour of its own.
 */
package in.typecast.Models;

/**
 * One usage event as the system reports it.
 */
public class EventInfo {
    private String packageName;
    private long timeStamp;
    private int eventType;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
