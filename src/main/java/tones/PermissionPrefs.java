/*
 * Holds one preference key name as a constant, in a class that cannot be instantiated.
 */
package tones;

/**
 * Preference keys for the audio-file permission flow of the alarm editor.
 */
public final class PermissionPrefs {
    /**
     * How many times the audio permission has been requested. From the third request on, the
     * editor sends the user to the app settings instead of asking again.
     */
    public static final String REQUEST_COUNT_KEY = "audioPermissionRequestCount";

    private PermissionPrefs() {
    }
}
