/*
 * Classifies roaming as none, national, international or unknown.
 */
package com.ralnonex.data.lib.model;

public enum    RoamingType {
    NONE,
    NATIONAL,
    INTERNATIONAL,
    UNKNOWN;
    
}
