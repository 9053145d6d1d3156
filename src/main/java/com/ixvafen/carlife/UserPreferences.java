/*
 * Contract for stored user settings: an image address, a token and a reset.
 */
package com.ixvafen.carlife;

public interface UserPreferences {

    void clear();
    String getImageAddress();
    void setImageAddress(String imageAddress);
    String getToken();
    void setToken(String token);
}
