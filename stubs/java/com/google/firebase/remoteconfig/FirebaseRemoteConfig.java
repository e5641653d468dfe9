package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves: only the members that the
 * app calls. A fetch reads the values from a properties file (stubs/remote_config.properties, or
 * the file that the system property remoteconfig.file names); a missing or unreadable file makes
 * the fetch fail. Values take effect on activation, as with the real service.
 */
public class FirebaseRemoteConfig {
    public static final String CONFIG_FILE_PROPERTY = "remoteconfig.file";
    public static final String DEFAULT_CONFIG_FILE = "stubs/remote_config.properties";

    private static FirebaseRemoteConfig instance;

    private Properties fetched;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Fetches the values; the interval is the real service's cache time and means nothing here.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Properties values = new Properties();
        String file = System.getProperty(CONFIG_FILE_PROPERTY, DEFAULT_CONFIG_FILE);
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            values.load(reader);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    /**
     * Fetches, then activates the fetched values; the result tells whether any were activated.
     */
    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch(0);
        if (!fetch.isSuccessful()) {
            return Tasks.forException(fetch.getException());
        }
        active = fetched;
        // Always true here; the real fetchAndActivate gives false when the fetched values were
        // already active.
        return Tasks.forResult(true);
    }

    /**
     * The active value of the key, or "" for a key it lacks.
     */
    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
