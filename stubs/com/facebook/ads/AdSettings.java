// Stand-in for Facebook Audience Network's AdSettings (com.facebook.android:audience-network-sdk):
// the data-processing options are accepted and nothing else happens.
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }
}
