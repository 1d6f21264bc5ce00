/*
 * Saves one OAuth2 access-token response as four keys in a SharedPreferences file and rebuilds it
 * when asked. getInstance creates the single store on its first call, and later callers share it
 * and its preferences. write saves all four fields in one commit, read fills a new
 * AccessTokenResponse using empty or zero defaults for missing keys, and clearCredentials removes
 * the keys so the next read returns those defaults.
 */
package com.evlemex.preferences;

import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.draft10.AccessTokenResponse;

/**
 * Storing and retrieving credentials for store the login details in App context.
 * 
 */
public class SharedPreferencesCredentialStore {
    public static final String CLIENT_ID =          "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET =      "YOUR_CLIENT_SECRET";

    public static final String SCOPE =              "https://www.googleapis.com/auth/plus.login "
                                                   +"https://www.googleapis.com/auth/userinfo.email "
                                                   +"https://www.google.com/m8/feeds/";
    public static final String REDIRECT_URI = "http://localhost";
	
	private static final String ACCESS_TOKEN= "access_token";
	private static final String EXPIRATION_TIME = "token_expiration_perion";
	private static final String REFRESH_TOKEN = "refresh_token";
	private static final String SCOPE_STRING   = "scope";

    private static SharedPreferencesCredentialStore store;
    private SharedPreferences prefs;

    private SharedPreferencesCredentialStore(SharedPreferences prefs) {

          this.prefs= prefs;

    }
    /**
     * 
     * @param preferences instance of Shared Prefrences
     * @return singleton object of SharedPreferencesCredentialStore
     */
    public static SharedPreferencesCredentialStore
    getInstance(SharedPreferences preferences) {

          // Only the preferences from the first call are kept; a different SharedPreferences
          // passed later is ignored and the existing store is returned.
          if (store == null) {

                store = new SharedPreferencesCredentialStore(preferences);

          }

          return store;

    }

    public AccessTokenResponse read() {

          AccessTokenResponse data = new AccessTokenResponse();

          data.accessToken = prefs.getString(ACCESS_TOKEN, "");

          // Stored as a long; 0 means no value was saved or the credentials were cleared.
          data.expiresIn = prefs.getLong(EXPIRATION_TIME, 0);

          data.refreshToken = prefs.getString(REFRESH_TOKEN, "");

          data.scope = prefs.getString(SCOPE_STRING, "");

          return data;

    }

    public void write(AccessTokenResponse response) {

          SharedPreferences.Editor e = prefs.edit();

          e.putString(ACCESS_TOKEN, response.accessToken);

          e.putLong(EXPIRATION_TIME, response.expiresIn);

          e.putString(REFRESH_TOKEN, response.refreshToken);

          e.putString(SCOPE_STRING, response.scope);

          // All four puts go through a single commit, so the token, expiry, refresh token and
          // scope are saved together.
          e.commit();

    }

    public void clearCredentials() {

          SharedPreferences.Editor e = prefs.edit();

          e.remove(ACCESS_TOKEN);

          e.remove(EXPIRATION_TIME);

          e.remove(REFRESH_TOKEN);

          e.remove(SCOPE_STRING);

          e.commit();

    }
    
    
}
