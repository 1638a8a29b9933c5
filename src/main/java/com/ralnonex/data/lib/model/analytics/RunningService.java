package com.ralnonex.data.lib.model.analytics;

/**
 * One start or end of one of the library's services (RunningServiceDao).
 */
public class RunningService {

    private long id;
    private Type type;
    private String className;
    private long time;
    private Status status;

    public RunningService() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public enum Type {
        INTENT_SERVICE,
        SERVICE
    }

    public enum Status {
        START,
        END
    }

}
