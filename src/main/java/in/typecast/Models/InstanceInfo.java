/*
 * Plain holder for one stored session of an app: a row id, the package, entry and exit times, and
 * the time spent. It has getters and setters only, and nothing checks that exit follows entry or
 * that timeSpent equals their difference.
 */
package in.typecast.Models;

/**
 * One session of an app: entry and exit on the offset-shifted clock, and the time spent in ms.
 */
public class InstanceInfo {
    private long id;
    private String packageName;
    private long entryTime;
    private long exitTime;
    private long timeSpent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(long entryTime) {
        this.entryTime = entryTime;
    }

    public long getExitTime() {
        return exitTime;
    }

    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }

    public long getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(long timeSpent) {
        this.timeSpent = timeSpent;
    }
}
