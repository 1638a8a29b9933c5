package com.rallerix.library;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Numbered options and server-set values (the time series): option N is stored as text under
 * settings key "TS" + N. The server may set any of them ("opt" object of a reply, see
 * ReportRegistry); the app sets behaviour options through BxLibrary. Unset numbers read as 0,
 * false or "".
 */
public class TimeSeries {
    private final BandwidthManager app;

    public TimeSeries(BandwidthManager app) {
        this.app = app;
    }

    public String getValue(Integer n) { return app.getSettings().getString("TS" + n, ""); }

    public void setValue(Integer n, Object value) {
        app.getSettings().putString("TS" + n, String.valueOf(value));
        app.getSettings().commit();
    }

    public void removeOption(Integer n) {
        app.getSettings().remove("TS" + n);
        app.getSettings().commit();
    }

    public void setOption(Integer n, Object value) { setValue(n, value); }

    /** Applies the server's {"<n>": value, ...}. */
    public void apply(JSONObject options) {
        for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
            String key = keys.next();
            setValue(Integer.valueOf(key), options.opt(key));
        }
    }

    public Boolean getOption(Integer n) {
        String v = getValue(n);
        return v.equals("true") || (v.length() > 0 && !v.equals("false") && getConfigLong(n) != 0L);
    }

    public Long getConfigLong(Integer n) {
        try {
            return Long.parseLong(getValue(n));
        } catch (NumberFormatException e) {
            return getValue(n).equals("true") ? 1L : 0L;
        }
    }

    public Integer getConfigInt(Integer n) { return getConfigLong(n).intValue(); }
    public String getConfigString(Integer n) { return getValue(n); }
    public Boolean getConfigFlag(Integer n) { return getOption(n); }
    public Boolean getFlag(Integer n) { return getOption(n); }
    public Boolean isEnabled(Integer n) { return getOption(n); }
    public Long getLongOption(Integer n) { return getConfigLong(n); }
    public Long getInterval(Integer n) { return getConfigLong(n); }
    public Long getSeriesTick(Integer n) { return getConfigLong(n); }
    public Integer getSeriesValue(Integer n) { return getConfigInt(n); }
    public Integer getThreshold(Integer n) { return getConfigInt(n); }
}
