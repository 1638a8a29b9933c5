/*
 * Lists what started a detection. toString gives display names, and toInt gives integer codes 0–5
 * that DetectionResult persists and reads back through fromInt. fromString parses the display
 * names without regard to case.
 */
package com.ralnonex.data.lib.indooroutdoor.model;

public enum Trigger {
    MANUAL, MOTION,  WIFI, SCREEN_ON, POWER, ALARM;

    @Override
    public String toString() {
        String s;
        switch (this) {
            case MANUAL:
                s = "Manual";
                break;
            case MOTION:
                s = "Motion";
                break;
            case WIFI:
                s = "WiFi";
                break;
            case SCREEN_ON:
                s = "Screen On";
                break;
            case POWER:
                s = "Power";
                break;
            case ALARM:
                s = "Alarm";
                break;
            default:
                throw new IllegalArgumentException();
        }
        return s;
    }

    /**
     * The switch pins each code explicitly, so stored codes do not depend on declaration order;
     * fromInt must map the same numbers back.
     */
    public int toInt() {
        int i;
        switch(this) {
            case MANUAL:
                i = 0;
                break;
            case MOTION:
                i = 1;
                break;
            case WIFI:
                i = 2;
                break;
            case SCREEN_ON:
                i = 3;
                break;
            case POWER:
                i = 4;
                break;
            case ALARM:
                i = 5;
                break;
            default:
                throw new IllegalArgumentException();
            }
            return i;
        }

        public static Trigger fromString(String env){
            // Lower-cases the input and matches the lower-cased toString names, so "WiFi" and
            // "Screen On" round-trip; any other text, including an empty string, throws
            // IllegalArgumentException, and a null input throws NullPointerException.
            String env_lc = env.toLowerCase();
            if (env_lc.equals("manual")){
                return Trigger.MANUAL;
            } else if (env_lc.equals("motion")) {
                return Trigger.MOTION;
            } else if (env_lc.equals("wifi")) {
                return Trigger.WIFI;
            } else if (env_lc.equals("screen on")) {
                return Trigger.SCREEN_ON;
            } else if (env_lc.equals("power")) {
                return Trigger.POWER;
            } else if (env_lc.equals("alarm")) {
                return Trigger.ALARM;
            } else {
                throw new IllegalArgumentException();
            }
        }

        public static Trigger fromInt(int t) {
            Trigger trigger;
            // Inverse of toInt; DetectionResult constructors call it, so an out-of-range code such
            // as 6 or -1 throws IllegalArgumentException there.
            switch(t) {
                case 0:
                    trigger = Trigger.MANUAL;
                    break;
                case 1:
                    trigger = Trigger.MOTION;
                break;
                case 2:
                    trigger = Trigger.WIFI;
                break;
                case 3:
                    trigger = Trigger.SCREEN_ON;
                break;
                case 4:
                    trigger = Trigger.POWER;
                break;
                case 5:
                    trigger = Trigger.ALARM;
                break;
                default:
                    throw new IllegalArgumentException();
            }
            return trigger;
        }
    }
