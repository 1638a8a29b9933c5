package com.selnonia.generic.myaccountuilibrary.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered lists for the address, card and date inputs. Each call returns a new map whose keys are
 * shown in spinners in insertion order; the values are what the back end takes.
 */
public class LibraryConstanstUiArrays {

    /** Last state map handed to the contact-info screen. */
    public static Map<String, String> states;

    private static final String[][] STATES = {
            {"Alabama", "AL"},
            {"Alaska", "AK"},
            {"Arizona", "AZ"},
            {"Arkansas", "AR"},
            {"California", "CA"},
            {"Colorado", "CO"},
            {"Connecticut", "CT"},
            {"Delaware", "DE"},
            {"District of Columbia", "DC"},
            {"Florida", "FL"},
            {"Georgia", "GA"},
            {"Hawaii", "HI"},
            {"Idaho", "ID"},
            {"Illinois", "IL"},
            {"Indiana", "IN"},
            {"Iowa", "IA"},
            {"Kansas", "KS"},
            {"Kentucky", "KY"},
            {"Louisiana", "LA"},
            {"Maine", "ME"},
            {"Maryland", "MD"},
            {"Massachusetts", "MA"},
            {"Michigan", "MI"},
            {"Minnesota", "MN"},
            {"Mississippi", "MS"},
            {"Missouri", "MO"},
            {"Montana", "MT"},
            {"Nebraska", "NE"},
            {"Nevada", "NV"},
            {"New Hampshire", "NH"},
            {"New Jersey", "NJ"},
            {"New Mexico", "NM"},
            {"New York", "NY"},
            {"North Carolina", "NC"},
            {"North Dakota", "ND"},
            {"Ohio", "OH"},
            {"Oklahoma", "OK"},
            {"Oregon", "OR"},
            {"Pennsylvania", "PA"},
            {"Puerto Rico", "PR"},
            {"Rhode Island", "RI"},
            {"South Carolina", "SC"},
            {"South Dakota", "SD"},
            {"Tennessee", "TN"},
            {"Texas", "TX"},
            {"Utah", "UT"},
            {"Vermont", "VT"},
            {"Virginia", "VA"},
            {"Washington", "WA"},
            {"West Virginia", "WV"},
            {"Wisconsin", "WI"},
            {"Wyoming", "WY"},
    };

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    private static final String[][] COUNTRIES = {
            {"Argentina", "AR"},
            {"Brazil", "BR"},
            {"Canada", "CA"},
            {"Chile", "CL"},
            {"China", "CN"},
            {"Colombia", "CO"},
            {"Costa Rica", "CR"},
            {"Dominican Republic", "DO"},
            {"Ecuador", "EC"},
            {"El Salvador", "SV"},
            {"France", "FR"},
            {"Germany", "DE"},
            {"Guatemala", "GT"},
            {"Haiti", "HT"},
            {"Honduras", "HN"},
            {"India", "IN"},
            {"Italy", "IT"},
            {"Jamaica", "JM"},
            {"Japan", "JP"},
            {"Mexico", "MX"},
            {"Nicaragua", "NI"},
            {"Panama", "PA"},
            {"Peru", "PE"},
            {"Philippines", "PH"},
            {"Spain", "ES"},
            {"United Kingdom", "GB"},
            {"Venezuela", "VE"},
            {"Vietnam", "VN"},
    };

    /** State name to its two-letter code. */
    public static Map<String, String> ReturnStatesMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String[] state : STATES) {
            map.put(state[0], state[1]);
        }
        return map;
    }

    /** State code to its position in ReturnStatesMap (from 0). */
    public static Map<String, Integer> ReturnStatesPosMap() {
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < STATES.length; i++) {
            map.put(STATES[i][1], i);
        }
        return map;
    }

    /** Month name to its two-digit number, "01" to "12". */
    public static Map<String, String> ReturnMonthsMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < MONTHS.length; i++) {
            map.put(MONTHS[i], (i < 9 ? "0" : "") + (i + 1));
        }
        return map;
    }

    /** Country name to its ISO code, other than the USA (which screens list first themselves). */
    public static Map<String, String> ReturnCountriesMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String[] country : COUNTRIES) {
            map.put(country[0], country[1]);
        }
        return map;
    }

    /** Card types; the shown name is also the type code sent. */
    public static Map<String, String> ReturncardTypesMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("VISA", "VISA");
        map.put("MASTERCARD", "MASTERCARD");
        map.put("AMEX", "AMEX");
        map.put("DISCOVER", "DISCOVER");
        return map;
    }

    /** The SELNONIA brand's plan types in the order the plan list shows them, with their headings. */
    public static Map<String, String> returnPlanCategorySelnoNia() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("SERVICE_PLAN", "Service Plans");
        map.put("DATA_ADD_ON", "Data Add-ons");
        map.put("ILD", "International Calling");
        map.put("PAYGO", "Pay As You Go");
        return map;
    }
}
