package com.ixvafen.carlife;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its Android host here, as a user does: TestApplication from the
 * manifest, then MainActivity, or WebViewActivity with -Dactivity=WebViewActivity, with the extras
 * -Durl=… or -DextraMap=… when given; prints the URL that the WebView loaded and its user agent.
 * Not a test: run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Class<? extends Activity> activity = "WebViewActivity".equals(System.getProperty("activity"))
                ? WebViewActivity.class : MainActivity.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        for (String extra : new String[]{"url", "extraMap"}) {
            if (System.getProperty(extra) != null) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        WebView webView = Robolectric.buildActivity(activity, intent).setup().get().findViewById(R.id.webView);
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
    }
}
