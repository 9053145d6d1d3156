/*
 * Implements UserPreferences over a private SharedPreferences file, with one string key per
 * property. Writes go through apply, so callers do not wait on disk. A getter returns an empty
 * string when its key was never written, and logout reuses that empty string as the "no token"
 * value.
 */
package com.ixvafen.carlife;

import android.content.Context;
import android.content.SharedPreferences;

import b.c.a.a_2;

public class UserPreferences__Treasure implements UserPreferences {

    public UserPreferences__Treasure(Context context, a_2 converterFactory) {
        mPreferences = context.getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        mConverterFactory = converterFactory;
    }

    private SharedPreferences mPreferences;

    private a_2 mConverterFactory;

    private SharedPreferences mConfigPreferences;

    @Override
    public void clear() {
        mPreferences.edit().clear().apply();
    }

    @Override
    public String getImageAddress() {
        return mPreferences.getString("imageaddress", "");
    }

    @Override
    public void setImageAddress(String value) {
        mPreferences.edit().putString("imageaddress", value).apply();
    }

    @Override
    public String getToken() {
        return mPreferences.getString("token", "");
    }

    @Override
    public void setToken(String value) {
        mPreferences.edit().putString("token", value).apply();
    }

    /**
     * Variant that stores its values in a separate file, named as the default file name plus an
     * underscore and the given name; for example, the name "work" gives userpreferences_work.
     */
    public UserPreferences__Treasure(Context context, a_2 converterFactory, String name) {
        mConverterFactory = converterFactory;
        mPreferences = context.getSharedPreferences("userpreferences_" + name, Context.MODE_PRIVATE);
    }
}
