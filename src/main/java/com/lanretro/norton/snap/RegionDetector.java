/*
 * Works out whether the device is in the United States and stores that answer as a boolean in the
 * default preferences under pref.key.COUNTRY. The country comes from the SIM's ISO code. It falls
 * back to the configured locale's country when the telephony service is missing or the SIM code is
 * empty. isUsCountry returns false until storeIsUsCountry has run, and hasCountryPreference tells
 * that case apart from a stored false.
 */
package com.lanretro.norton.snap;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanretro.log.Logger;

class RegionDetector
{
    private final Context context;

    RegionDetector(final Context context) {
        // Keeps the application context, so the detector does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    private String getSimCountryIso() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            Logger.error("RegionUtils", "Failed to get Android telephony service.");
            return null;
        }
        return telephonyManager.getSimCountryIso();
    }

    private String getCountry() {
        final String simCountryIso = this.getSimCountryIso();
        if (!TextUtils.isEmpty(simCountryIso)) {
            Logger.debug("RegionUtils", "simCardCountry: " + simCountryIso);
            return simCountryIso;
        }
        final String country = this.context.getResources().getConfiguration().locale.getCountry();
        Logger.debug("RegionUtils", "LocaleCountry: " + country);
        return country;
    }

    void storeIsUsCountry() {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        final String country = this.getCountry();
        // Case is ignored, so a SIM code of "us" and a locale country of "US" both store true;
        // "usa" also matches, and any other code stores false.
        edit.putBoolean("pref.key.COUNTRY", country.equalsIgnoreCase("us") || country.equalsIgnoreCase("usa")).apply();
    }

    boolean isUsCountry() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pref.key.COUNTRY", false);
    }

    boolean hasCountryPreference() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).contains("pref.key.COUNTRY");
    }
}
