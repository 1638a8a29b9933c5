/*
 * Looks up Android resources by name at runtime within a package name that is persisted in the app
 * settings under "PackageName". The manager and the name are static, so all instances share them
 * and the most recent constructor call decides which manager is used. Each lookup first fills in
 * the name from AppInfo if it is still empty, saving it, and then asks the app context's Resources
 * for an identifier of the wanted type. String lookups go on to resolve the text, and readRawText
 * reads a raw resource line by line.
 */
package com.rallerix.library;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceHelper {
	private static BandwidthManager app = null;
    /**
     * Empty until it is loaded, set, or filled in by the first lookup.
     */
    private static String packageName = "";
    
	public ResourceHelper(BandwidthManager managerApp) {
		try {
			app = managerApp;
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Keeps the current value when the setting is absent.
	 */
	public void loadPackageName() {
		packageName = app.getSettings().getString("PackageName", packageName);
	}

	public void savePackageName() {
		app.getSettings().setString("PackageName", packageName);
		app.getSettings().save();
	}

	/**
	 * Writes through to the settings and saves at once, so the value survives a restart.
	 */
	public void setPackageName(String value) {
		packageName = value;
		app.getSettings().setString("PackageName", packageName);
		app.getSettings().save();
	}

	/**
	 * Always reloads from the settings, so a value stored there replaces the one held in memory.
	 */
	public String getPackageName() {
		loadPackageName();
		packageName = app.getSettings().getString("PackageName", packageName);
		return packageName;
	}

	public Integer getIdResource(String resourceName) {
    	if (packageName.length() == 0) {
    		setPackageName(AppInfo.getPackageName());
    	}
    	// getIdentifier returns 0 when nothing matches, so 0 means not found.
    	int resId = BandwidthManager.getAppContext().getResources().getIdentifier(resourceName, "id", packageName);
		return resId;
	}

    private Integer getStringResourceId(String name) {
    	if (packageName.length() == 0) {
    		setPackageName(AppInfo.getPackageName());
    	}
    	int resId = BandwidthManager.getAppContext().getResources().getIdentifier(name, "string", packageName);
    	return resId;
    }

    public String getString(String name) {
        String result = "";
        int id = getStringResourceId(name);
        // A zero id yields the empty string and not an error.
        if (id != 0) {
        	result = BandwidthManager.getAppContext().getResources().getString(id);
        }
        return result;
    }

    /**
     * Unlike getString, any exception during the lookup also falls back to defaultValue.
     */
    public String getStringOrDefault(String name, String defaultValue) {
    	String result = defaultValue;
    	try {
    		int id = getStringResourceId(name);
    		if (id != 0) {
    			result = BandwidthManager.getAppContext().getResources().getString(id);
    		}
    	} catch (Exception e) {
    		// ignore
    	}
    	return result;
    }

    /**
     * Each line is followed by a carriage return, so "a\nb" comes back as "a\rb\r". On failure the
     * error is logged and the fixed fallback text is returned.
     */
    public String readRawText(Integer resourceId) {
        InputStream inputStream = null;
        InputStreamReader user_reader = null;
        BufferedReader bufferedReader = null;
        StringBuffer text = null;
        String result = "Unable to load text.";
        try {
            inputStream = BandwidthManager.getAppContext().getResources().openRawResource(resourceId);
            user_reader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(user_reader);
            text = new StringBuffer();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append('\r');
            }
            bufferedReader.close();
            result = text.toString();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // Each layer is closed separately and errors are ignored, because the close inside the
            // try is skipped when reading throws.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ex) {
                }
            }
            if (user_reader != null) {
                try {
                	user_reader.close();
                } catch (Exception ex) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    public Integer getDrawableResource(String resourceName) {
    	if (packageName.length() == 0) {
    		setPackageName(AppInfo.getPackageName());
    	}
    	int resId = BandwidthManager.getAppContext().getResources().getIdentifier(resourceName, "drawable", packageName);
		return resId;
	}

    public Integer getLayoutResource(String resourceName) {
    	if (packageName.length() == 0) {
    		setPackageName(AppInfo.getPackageName());
    	}
    	int resId = BandwidthManager.getAppContext().getResources().getIdentifier(resourceName, "layout", packageName);
		return resId;
	}

    // The names the library's callers use
    public String getString(String name, String defaultValue) { return getStringOrDefault(name, defaultValue); }
    public Integer getDrawableId(String name) { return getDrawableResource(name); }
}
