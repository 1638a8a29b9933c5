/*
 * Decides whether a call ended as dropped by parsing one or two integer cause codes from the
 * reason string and checking them against a fixed set. isDropped, getErrorCause and getCall all
 * use the same parse, and each acts on the first parsed code that is in the set. Null or
 * unparseable input yields no codes, so such a call counts as not dropped.
 */
package com.ralnonex.data.lib.util;

import com.ralnonex.data.lib.model.newformat.Call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DroppedCallUtils {

    // call end cause codes that mark a call as dropped
    private static Set<Integer> blackList = new HashSet<>(Arrays.asList(34,
            38,
            41,
            42,
            43,
            44,
            47,
            49,
            50,
            55,
            57,
            58,
            63,
            68,
            65,
            69,
            70,
            79,
            81,
            87,
            88,
            91,
            95,
            96,
            97,
            98,
            99,
            100,
            101,
            102,
            111,
            127));

    /**
     * Two shapes are parsed. If the text contains "causeCode =", the text after the first '=' is
     * read as one code, so "causeCode = 41" gives [41]. Otherwise the text between '{' and '}' is
     * split on commas and at most two codes are kept, so "{16, 41}" gives [16, 41]. On a parse
     * error the codes already added are kept, so "{41, x}" gives [41]. A missing '}' makes
     * substring throw, which yields an empty list.
     */
    private static ArrayList<Integer> getCodes(String reason) {
        ArrayList<Integer> codes = new ArrayList<>();
        try {
            if (reason != null) {
                if (reason.contains("causeCode =")) {
                    codes.add(Integer.valueOf(reason.substring(reason.indexOf('=') + 1, reason.length()).trim()));
                } else {
                    String aCodes[] = reason.substring(reason.indexOf('{') + 1, reason.indexOf('}')).split(",");

                    codes.add(Integer.valueOf(aCodes[0].trim()));
                    if (aCodes.length >= 2) {
                        codes.add(Integer.valueOf(aCodes[1].trim()));
                    }
                }
            }
        } catch (NumberFormatException e) {
        } catch (StringIndexOutOfBoundsException e) {
        }
        return codes;
    }

    public static boolean isDropped(String reason) {
        ArrayList<Integer> codes = getCodes(reason);
        for (Integer code : codes) {
            if (DroppedCallUtils.blackList.contains(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first code in parse order that is in the set, or 0 when none is.
     */
    public static int getErrorCause(String reason) {
        ArrayList<Integer> codes = getCodes(reason);
        for (Integer code : codes) {
            if (DroppedCallUtils.blackList.contains(code)) {
                return code;
            }
        }
        return 0;
    }

    public static Call getCall(String reason) {
        ArrayList<Integer> codes = getCodes(reason);
        boolean isDropped = false;
        for (Integer code : codes) {
            if (DroppedCallUtils.blackList.contains(code)) {
                isDropped = true;
                break;
            }
        }

        // Unlike getErrorCause, a call that is not dropped gets null here rather than 0.
        Long errorCause = null;

        for (Integer code : codes) {
            if (DroppedCallUtils.blackList.contains(code)) {
                errorCause = new Long(code);
                break;
            }
        }

        return new Call(reason, errorCause, isDropped);
    }
}
