package com.ralnonex.data.lib.model.newformat;

/**
 * User section of a new-format scan.
 */
public class User {

    private String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


}
