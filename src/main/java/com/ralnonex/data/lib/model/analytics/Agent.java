/*
 * Records whether the running app package is the one named as agent, with when, why and by whom.
 * The full constructor stamps the current time and derives the agent flag by comparing the two
 * package names. The empty constructor leaves every field at its default for filling through
 * setters. No setter recomputes a dependent value.
 */
package com.ralnonex.data.lib.model.analytics;

public class Agent {


    /**
     * Neither constructor sets the id, and toString leaves it out; only setId assigns it.
     */
    private long id;

    /**
     * The current package application name while running.
     */
    private String currentAppPackage;

    private long time;

    /**
     * True exactly when currentAppPackage equalled appAgent at construction; later calls to
     * setCurrentAppPackage or setAppAgent do not update it.
     */
    private boolean agent;

    private String appAgent;

    private long appAgentLastModified;

    private Action reason;

    private String who;

    private boolean updateFile;

    /**
     * Leaves numbers at 0, flags false and references null.
     */
    public Agent() {

    }

    /**
     * currentAppPackage must be non-null or the equals call throws NullPointerException; a null
     * appAgent just makes agent false.
     */
    public Agent(String currentAppPackage, String appAgent, long appAgentLastModified, Action reason, String who, boolean updateFile) {
        this.currentAppPackage = currentAppPackage;
        // Wall-clock milliseconds at construction, not a time passed in by the caller.
        this.time = System.currentTimeMillis();
        this.agent = currentAppPackage.equals(appAgent);
        this.appAgent = appAgent;
        this.appAgentLastModified = appAgentLastModified;
        this.reason = reason;
        this.who = who;
        this.updateFile = updateFile;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCurrentAppPackage() {
        return currentAppPackage;
    }

    public void setCurrentAppPackage(String currentAppPackage) {
        this.currentAppPackage = currentAppPackage;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isAgent() {
        return agent;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public String getAppAgent() {
        return appAgent;
    }

    public void setAppAgent(String appAgent) {
        this.appAgent = appAgent;
    }

    public long getAppAgentLastModified() {
        return appAgentLastModified;
    }

    public void setAppAgentLastModified(long appAgentLastModified) {
        this.appAgentLastModified = appAgentLastModified;
    }

    public Action getReason() {
        return reason;
    }

    public void setReason(Action reason) {
        this.reason = reason;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public boolean isUpdateFile() {
        return updateFile;
    }

    public void setUpdateFile(boolean updateFile) {
        this.updateFile = updateFile;
    }

    @Override
    public String toString() {
        return "Agent{" +
                "currentAppPackage='" + currentAppPackage + '\'' +
                ", time=" + time +
                ", agent=" + agent +
                ", appAgent='" + appAgent + '\'' +
                ", appAgentLastModified=" + appAgentLastModified +
                ", reason=" + reason +
                ", who='" + who + '\'' +
                ", updateFile=" + updateFile +
                '}';
    }

    /**
     * Stored as reason to tell whether the entry comes from an agent check or a time update.
     */
    public enum Action {
        CHECK_IS_AGENT, UPDATE_TIME
    }
}
