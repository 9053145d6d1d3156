package com.ixvafen.carlife;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the page asks of the app through WebViewFragment. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * Served as /app.apk and compared with the downloaded file; nothing installs it here, so it
     * need not be a real package.
     */
    private static final byte[] APK = "not really an apk".getBytes();
    private HttpServer server;
    private String base;
    private MainActivity activity;
    private WebView webView;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        byte[] picture = Files.readAllBytes(new File("src/main/res/mipmap-mdpi/ic_launcher.png").toPath());
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /pic.png and /app.apk have bodies; any other path, such as /gone.png in the
            // splash test, gets 404 with length -1, meaning no response body.
            byte[] body = path.equals("/pic.png") ? picture : path.equals("/app.apk") ? APK : new byte[0];
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = AppStartTest.start(MainActivity.class, null, null);
        webView = AppStartTest.webView(activity);
        preferences = activity.getSharedPreferences("userpreferences", 0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void open(String url) {
        // Every URL opened here must be claimed by the client (true), including plain https links,
        // which it then loads itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper each round so posted callbacks such
        // as toasts or the install intent run; the 20 ms sleep gives background threads time.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void linksAreRouted() {
        // tel: links leave the WebView as an ACTION_VIEW intent carrying the same URI.
        open("tel:10086");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());
        open("https://example.org/next");
        assertEquals("https://example.org/next", shadowOf(webView).getLastLoadedUrl());
        // An unknown carlife action is swallowed: nothing new loads and no activity starts.
        open("carlife://unknown?params=x");
        assertEquals("https://example.org/next", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pushAliasesReachThePushService() {
        // The empty alias must produce no PushUtils log; only the first line of each log message
        // is compared.
        open("carlife://addAlias?params=");
        open("carlife://addAlias?params=driver7");
        open("carlife://removeAlias?params=driver7");
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("PushUtils").forEach(log -> logs.add(log.msg.split("\n")[0]));
        assertEquals(Arrays.asList("add alias driver7 success", "remove alias driver7 success"), logs);
    }

    @Test
    public void tokenIsSavedAndLogoutClearsIt() {
        // No token is stored at start, so the agent ends in a bare " CarLifeToken/", which this
        // strips.
        String ownUserAgent = webView.getSettings().getUserAgentString().replace(" CarLifeToken/", "");
        open("carlife://saveToken?params=T42");
        assertEquals("T42", preferences.getString("token", null));
        open("carlife://logout");
        // Logout stores an empty string rather than removing the key, rewrites the agent with an
        // empty token and reloads once.
        assertEquals("", preferences.getString("token", null));
        assertEquals(ownUserAgent + " CarLifeToken/", webView.getSettings().getUserAgentString());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // Once a foreign site is open, saveToken is not honoured and the stored value stays empty.
        open("https://example.org/next");
        open("carlife://saveToken?params=T43");
        assertEquals("", preferences.getString("token", null));
    }

    @Test
    public void splashPictureIsStoredAndPreloaded() throws Exception {
        // The address is stored at once, while the preload reports its outcome later by toast,
        // hence the await.
        open("carlife://saveSplashPic?params=" + base + "/pic.png");
        assertEquals(base + "/pic.png", preferences.getString("imageaddress", null));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载成功，下个页面从缓存中取", ShadowToast.getTextOfLatestToast());

        // Clearing the toast record makes the next await wait for the new toast instead of seeing
        // the first.
        ShadowToast.reset();
        open("carlife://saveSplashPic?params=" + base + "/gone.png");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败，下个页面从网络取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        String offer = "{\"apkVersionCode\":%d,\"apkVersionName\":\"2.0\",\"apkDescription\":\"fixes\","
                + "\"apkDownloadPath\":\"" + base + "/app.apk\"}";
        // The offer JSON is URI-encoded so its quotes and slashes survive the query; versionCode 1
        // must raise no dialog, while 2 must.
        open("carlife://checkUpdate?params=" + Uri.encode(String.format(offer, 1)));
        assertNull(ShadowDialog.getLatestDialog());

        open("carlife://checkUpdate?params=" + Uri.encode(String.format(offer, 2)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("fixes", shadowOf(dialog).getMessage().toString());
        // Confirming starts the download, and idling runs the click's work so the progress dialog
        // is showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Intent[] install = new Intent[1];
        // The install intent comes from the download thread by way of the main looper, so it is
        // polled; the one-element array lets the lambda assign it.
        await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The download is saved as CarLife.apk, and its bytes must equal APK.
        assertEquals("CarLife.apk", apk.getName());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void chosenPictureGoesBackToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: Android binds AndPermission's bridge service, Robolectric leaves it to the test
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app.getPackageName() + ".andpermission.bridge").setPackage(app.getPackageName()),
                new ComponentName(app, BridgeService.class), Robolectric.setupService(BridgeService.class).onBind(null));
        // Each answer the page would receive through the chooser callback is collected here; the
        // chooser params are passed as null.
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        // The picture selector starts at once; AndPermission's bridge activity follows later, so
        // it is awaited.
        assertEquals(PictureSelectorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent[] asked = new Intent[1];
        await(() -> (asked[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BridgeActivity.class.getName(), asked[0].getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setPath("/sdcard/DCIM/a.jpg");
        media.setCompressPath("/data/cache/a.jpg");
        // The result goes through the selector's static listener, and the page receives the
        // compressed path as a file Uri, not the original path.
        PictureSelectionConfig.listener.onResult(Arrays.asList(media));
        assertArrayEquals(new Uri[]{Uri.fromFile(new File("/data/cache/a.jpg"))}, answers.get(0));

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        // Cancelling still answers the callback, with null, instead of leaving it pending.
        PictureSelectionConfig.listener.onCancel();
        assertNull(answers.get(1));
    }

    @Test
    public void userPreferencesLiveInSharedPreferences() {
        // b.c.a.d.a returns the generated UserPreferences__Treasure, whose setters write into the
        // userpreferences file and whose clear leaves empty strings rather than null.
        UserPreferences userPreferences = b.c.a.d.a(RuntimeEnvironment.getApplication(), UserPreferences.class);
        assertTrue(userPreferences instanceof UserPreferences__Treasure);
        userPreferences.setToken("T1");
        userPreferences.setImageAddress("pic");
        assertEquals("T1", preferences.getString("token", null));
        userPreferences.clear();
        assertEquals("", userPreferences.getImageAddress());
    }
}
