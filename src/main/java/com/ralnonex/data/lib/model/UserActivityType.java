/*
 * Lists the kinds of user activity as plain constants with no data.
 */
package com.ralnonex.data.lib.model;

public enum UserActivityType {
    IN_VEHICLE, ON_BICYCLE, ON_FOOT, STILL, UNKNOWN, TILTING, WALKING, RUNNING
}
