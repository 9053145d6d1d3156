/*
 * Hosts the app's web screen: it styles the status bar, picks the page to show and attaches a
 * WebViewFragment to the fragment container, then sends the hardware back key to that fragment.
 * With no intent extras, the fragment gets a bundle holding only the home page address. Otherwise
 * the launching intent's extras are passed through as they are.
 */
package com.ixvafen.carlife;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    WebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ImmersionBar.with(this)
                .statusBarColor(R.color.picture_color_white)
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .flymeOSStatusBarFontColor(R.color.picture_color_grey)
                .fitsSystemWindows(true)
                .init();
        getWindow().setFormat(PixelFormat.TRANSLUCENT); //translucent 半透明 transparent 透明
        Bundle extras = new Bundle();
        if (getIntent().getExtras() == null) {//未传递参数时
            extras.putString("url", WebViewFragment.HOME_URL);//打开首页
        } else {
            extras = getIntent().getExtras();
        }
        // The fragment is kept in a field because onKeyDown reaches it on every back press, so it
        // must be set before any key arrives.
        webViewFragment = WebViewFragment.newInstance(extras);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container,
                webViewFragment, WebViewFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. The fragment either steps back in web history or finishes
        // the activity, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webViewFragment.toBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
