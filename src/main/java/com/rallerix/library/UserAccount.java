/*
 * Keeps the user's name, email, developer flag and login credentials in the shared settings store.
 * Getters call ensureLoaded so storage is read on first access, and each setter writes its field
 * and commits at once. Loading copies any plain Username and Password entries into secure
 * XUsername and XPassword entries and then removes the plain ones.
 */
package com.rallerix.library;

public class UserAccount {

    /**
     * Static, so every UserAccount shares it and the latest constructor call replaces it for all
     * instances.
     */
    private static BandwidthManager app = null;
	
	/**
	 * True means storage has not been read yet; ensureLoaded sets it to false after the first
	 * load.
	 */
	private Boolean loaded = true;
	
	private String name = "";
	private String email = "";
	private Boolean developer = false;
	private String username = ""; 
	private String password = "";
	
	public UserAccount(BandwidthManager application) {  
			
		try {
			app = application; 
    	} catch (Exception ex) {
			Logger.logException(ex); 
    	}
	}

	public void ensureLoaded() {
		if (loaded) {
			load();
			loaded = false;
		}
	}
	
	public void load() {

		// Username
		
		username = app.getSettings().getString("Username", username);
		if (username.length() > 0) {
			app.getSettings().putSecureString("XUsername", username, true);
					
			if (app.getSettings().getString("Username", "").length() > 0) 
				app.getSettings().remove("Username");
			
			app.getSettings().commit();
		}
		
		// Password
		
		password = app.getSettings().getString("Password", password);
		if (password.length() > 0) {
			app.getSettings().putSecureString("XPassword", password, true);
					
			if (app.getSettings().getString("Password", "").length() > 0) 
				app.getSettings().remove("Password");

			app.getSettings().commit();
		}
		
		name = app.getSettings().getSecureString("XName", "", true);
		email = app.getSettings().getSecureString("XEmail", "", true);
		
		developer = app.getSettings().getBoolean("Developer", developer);
		
		// The final values always come from the secure entries and replace the plain values read
		// above.
		username = app.getSettings().getSecureString("XUsername", "", true);
		password = app.getSettings().getSecureString("XPassword", "", true);			
	}
	
	public void save() {	
		
		app.getSettings().putSecureString("XName", name, true);
		app.getSettings().putSecureString("XEmail", email, true);
		
		app.getSettings().putBoolean("Developer", developer);
		
		app.getSettings().putSecureString("XUsername", username, true);
		app.getSettings().putSecureString("XPassword", password, true);
		
		app.getSettings().commit();
	}
	
	
	// Property get/set accessors
	
	public void setName(String uName) { name = uName;
		app.getSettings().putSecureString("XName", name, true);		
		app.getSettings().commit();
	}
	
	public String getName() { ensureLoaded(); return name; }

	public void setEmail(String uEmail) { email = uEmail;
		app.getSettings().putSecureString("XEmail", email, true);		
		app.getSettings().commit();
	}
	
	public String getEmail() { ensureLoaded(); return email; }

	public void setDeveloper(Boolean uDeveloper) { developer = uDeveloper;
		app.getSettings().putBoolean("Developer", developer);	
		app.getSettings().commit();
	}
	
	public Boolean isDeveloper() { ensureLoaded(); return developer; }

	/**
	 * Writes straight to storage without changing the loaded flag, so a later first getter call
	 * reloads these saved values.
	 */
	public void setCredentials(String uUsername, String uPassword) { username = uUsername; password = uPassword; 
		app.getSettings().putSecureString("XUsername", username, true);
		app.getSettings().putSecureString("XPassword", password, true);
		app.getSettings().commit();
	}
	
	public String getUsername() { ensureLoaded(); return username; }
	
	public String getPassword() { ensureLoaded(); return password; }
}
