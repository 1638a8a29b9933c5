package com.ralnonex.data.lib.model;

/**
 * A polymorphic value stored as JSON: the object's JSON and the canonical name of its class.
 */
public class JsonType {

    private String json;
    private String type;

    public JsonType(String json, String type) {
        this.json = json;
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return true when both the JSON and the class name are present.
     */
    public boolean isValid() {
        return json != null && type != null;
    }

}
