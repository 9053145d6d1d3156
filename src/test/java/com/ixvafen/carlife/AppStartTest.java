/*
 * Robolectric tests of app launch. Each test builds an activity through its lifecycle and inspects
 * the WebView inside it through its shadow. The start and webView helpers are shared with
 * WebViewFragmentTest. The tests cover the push-registration log line, which page loads with and
 * without the url or extraMap extras, the stored token appended to the user agent and dropped for
 * foreign sites, and the back key walking history before it finishes the activity.
 */
package com.ixvafen.carlife;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, the home screen, a given page, the token in the user agent, the back key. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Default page: both the launcher with no extras and WebViewActivity given an empty url load
     * it.
     */
    static final String HOME = "https://www.app-home.example/mobile-app/";

    /**
     * A null extra gives a plain launch intent; setup() runs create, start and resume, so the
     * views exist on return.
     */
    static <T extends AppCompatActivity> T start(Class<T> type, String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void appStartRegistersForPush() {
        // Robolectric creates the application before each test, so its startup log is already
        // recorded and no activity needs starting.
        assertTrue(ShadowLog.getLogsForTag("AppApplication").stream()
                .anyMatch(log -> log.msg.equals("init cloudchannel success")));
    }

    @Test
    public void homeScreenWithoutExtras() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WebViewFragment);
        assertEquals(activity.getColor(R.color.picture_color_white), activity.getWindow().getStatusBarColor());
        assertEquals(HOME, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void givenPageIsLoaded() {
        assertEquals("https://example.org/a", shadowOf(webView(
                start(MainActivity.class, "url", "https://example.org/a"))).getLastLoadedUrl());
        assertEquals("https://example.org/b", shadowOf(webView(
                start(WebViewActivity.class, "extraMap", "{\"url\":\"https://example.org/b\"}"))).getLastLoadedUrl());
        // An empty url extra falls back to HOME instead of loading an empty address.
        assertEquals(HOME, shadowOf(webView(start(WebViewActivity.class, "url", ""))).getLastLoadedUrl());
    }

    @Test
    public void userAgentCarriesStoredToken() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userpreferences", 0)
                .edit().putString("token", "T42").commit();
        MainActivity activity = start(MainActivity.class, null, null);
        WebView webView = webView(activity);
        String userAgent = webView.getSettings().getUserAgentString();
        // The token read from the userpreferences file is appended as " CarLifeToken/<token>"
        // after the rest of the agent string.
        assertTrue(userAgent, userAgent.matches(".+ CarLifeToken/T42"));
        // a link to another site goes without the token, and the way back to the own site takes it again
        shadowOf(webView).pushEntryToHistory(HOME);
        // Calling the client directly simulates following a foreign link while HOME is current;
        // only the token suffix is removed.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/a");
        assertEquals(userAgent.replace(" CarLifeToken/T42", ""), webView.getSettings().getUserAgentString());
        shadowOf(webView).pushEntryToHistory("https://example.org/a");
        // Back returns to HOME, and the agent must again equal the first string, suffix included.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(userAgent, webView.getSettings().getUserAgentString());
    }

    @Test
    public void backKeyGoesBackElseFinishes() {
        WebViewActivity activity = start(WebViewActivity.class, "url", "https://example.org/a");
        shadowOf(webView(activity)).pushEntryToHistory("https://example.org/a");
        shadowOf(webView(activity)).pushEntryToHistory("https://example.org/b");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With two history entries, the first back press calls goBack instead of finishing.
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Keys other than back are not consumed: onKeyDown returns false in both activities.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volumeUp));
        assertFalse(start(MainActivity.class, null, null).onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volumeUp));
    }
}
