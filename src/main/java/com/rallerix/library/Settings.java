package com.rallerix.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's stored settings: one SharedPreferences file named for the package ("RalleRix" for
 * com.rallerix.spotwifi), the file BxReceiver reads directly. Values stored with the secure flag
 * are encrypted with CryptoUtil's default key. Writes are applied by commit (or save); puts and
 * commits are serialized, so a write is never left in an editor that was already committed.
 */
public class Settings {
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor = null;

    public Settings(Context context) {
        String name = context.getPackageName();
        if (name.equals("com.rallerix.spotwifi")) {
            name = "RalleRix";
        }
        this.prefs = context.getSharedPreferences(name, 0);
    }

    private synchronized SharedPreferences.Editor edit() {
        if (editor == null) editor = prefs.edit();
        return editor;
    }

    public synchronized void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    public void save() { commit(); }

    public Boolean getBoolean(String key, Boolean def) { commit(); return prefs.getBoolean(key, def); }
    public Integer getInt(String key, Integer def) { commit(); return prefs.getInt(key, def); }
    public Long getLong(String key, Long def) { commit(); return prefs.getLong(key, def); }
    public Float getFloat(String key, Float def) { commit(); return prefs.getFloat(key, def); }
    public String getString(String key, String def) { commit(); return prefs.getString(key, def); }

    public String getString(String key, String def, Boolean secure) {
        String value = getString(key, "");
        if (!secure || value.length() == 0) return value.length() == 0 ? def : value;
        try {
            return CryptoUtil.decrypt(CryptoUtil.getDefaultKey(), value, false);
        } catch (Exception e) {
            Logger.error(e, false);
            return def;
        }
    }

    public String getSecureString(String key, String def, Boolean secure) { return getString(key, def, secure); }

    public synchronized void putBoolean(String key, Boolean value) { edit().putBoolean(key, value); }
    public synchronized void putInt(String key, Integer value) { edit().putInt(key, value); }
    public synchronized void putLong(String key, Long value) { edit().putLong(key, value); }
    public synchronized void putFloat(String key, Float value) { edit().putFloat(key, value); }
    public synchronized void putString(String key, String value) { edit().putString(key, value); }

    public synchronized void putString(String key, String value, Boolean secure) {
        if (secure && value != null && value.length() > 0) {
            try {
                value = CryptoUtil.encrypt(CryptoUtil.getDefaultKey(), value, false);
            } catch (Exception e) {
                Logger.error(e, false);
                return;
            }
        }
        putString(key, value);
    }

    public synchronized void putSecureString(String key, String value, Boolean secure) { putString(key, value, secure); }

    public Boolean readBoolean(String key, Boolean def) { return getBoolean(key, def); }
    public Long readLong(String key, Long def) { return getLong(key, def); }
    public void writeBoolean(String key, Boolean value) { putBoolean(key, value); }
    public void writeLong(String key, Long value) { putLong(key, value); }
    public void setBoolean(String key, Boolean value) { putBoolean(key, value); }
    public void setLong(String key, Long value) { putLong(key, value); }
    public void setString(String key, String value) { putString(key, value); }
    public synchronized void remove(String key) { edit().remove(key); }

    /** BxService's form: the type of the default picks the stored type. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        if (def instanceof Boolean) return (T) getBoolean(key, (Boolean) def);
        if (def instanceof Integer) return (T) getInt(key, (Integer) def);
        if (def instanceof Long) return (T) getLong(key, (Long) def);
        if (def instanceof Float) return (T) getFloat(key, (Float) def);
        return (T) getString(key, def == null ? null : def.toString());
    }

    public void put(String key, Object value) {
        if (value instanceof Boolean) putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) putInt(key, (Integer) value);
        else if (value instanceof Long) putLong(key, (Long) value);
        else if (value instanceof Float) putFloat(key, (Float) value);
        else putString(key, value == null ? null : value.toString());
    }
}
