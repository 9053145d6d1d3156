/*
 * Shows the app's web content in a WebView and links it to native features. The start page comes
 * from the fragment arguments: either url, or the url entry inside the extraMap JSON. Every
 * navigation passes through shouldOverrideUrlLoading. There, carlife links become native commands
 * in getWebParams, tel, sms and mailto links open other apps, and any other link loads in place
 * after the user agent is rebuilt. The user agent carries the saved token only while the target
 * host equals the home host, so setUserAgent must run before each load and each back step. Web
 * file pickers are served by an image picker, which answers whichever upload callback was stored.
 */
package com.ixvafen.carlife;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.azhon.appupdate.config.a_2;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.yanzhenjie.permission.AndPermission;
import com.ixvafen.carlife.utils.PushUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WebViewFragment extends Fragment {

    private static final String TAG = "WebViewFragment";
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    static final String HOME_URL = "https://www.app-home.example/mobile-app/";
    private WebView mWebView;
    /**
     * Assigned at the start of init; setUserAgent and getWebParams both read it, so neither may
     * run before init.
     */
    UserPreferences preferences;
    /**
     * The WebView's own user agent, captured once in init before any suffix is added, so each
     * setUserAgent call rebuilds from the same base instead of stacking suffixes.
     */
    private String userAgentString;

    /**
     * The bundle becomes the fragment's arguments, and init reads url and extraMap from it, so it
     * must not be null.
     */
    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        // The WebView must be found before init, which configures it and loads the first page.
        mWebView = view.findViewById(R.id.webView);

        init();//初始化配置WebView
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard covers teardown when the view was never created and mWebView is still null.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * These are the pending answers for the two chooser entry points. A pick or a cancel goes to
     * uploadMessageAboveL if it is set, otherwise to uploadMessage, and the callback used is then
     * cleared so it is answered only once.
     */
    private ValueCallback<Uri> uploadMessage;

    private ValueCallback<Uri[]> uploadMessageAboveL;
    //goBack()表示返回webView的上一页面
    public void toBack() {
        // The user agent is switched to match the previous entry before goBack, so the token
        // suffix suits the page being returned to. For example, stepping back from an outside site
        // to a home-host page restores the token.
        if (mWebView.canGoBack()) {
            WebBackForwardList history = mWebView.copyBackForwardList();
            // canGoBack being true means the current index is at least 1, so index minus 1 names a
            // real history entry.
            setUserAgent(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * 配置WebView
     */
    private void init() {
        // This must run first: setUserAgent, called at the end of init, reads the token through
        // preferences.
        preferences=b.c.a.d.a(getActivity(), UserPreferences.class);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false); // 多窗口
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true); // 打开本地缓存提供JS调用

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);

        //设置是否开启H5的DevTool，仅调试版开启
        WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Every chooser entry point stores its callback and opens the same image picker. Returning
        // true from onShowFileChooser tells the WebView that the callback will be answered later.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
            /** 选择文件的回调，均交给图片选择器处理 **/
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            // These methods carry no @Override; they only take effect if the WebView calls a
            // method with exactly this signature.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }
        });


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Decoding is only for the log line; the raw url is what gets matched below.
                    Log.d(TAG, "拦截到的url-----" + URLDecoder.decode(url, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getActivity(), url, Toast.LENGTH_SHORT);
                // carlife links are passed to getWebParams and never loaded. Its boolean result is
                // ignored, so a refused command simply does nothing.
                if (url.startsWith("carlife")) {
                    getWebParams(Uri.parse(url));//拦截web响应
                } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anf) {

                        // When no installed app can handle the link, the default client decision
                        // is returned instead of true.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    // 重定向url并加载H5应用
                    setUserAgent(url);
                    // The load happens only after the user agent has been rebuilt for this url, so
                    // the request carries the token only on the home host.
                    view.loadUrl(url);
                }
                return true;
            }


        });

        // The legacy cookie sync manager is created for this context, and cookies are flushed once
        // during setup.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().sync();


        Bundle arguments = getArguments();
        // A missing or empty url key falls back to the home page; for example, a bundle holding
        // only other keys still opens the home page.
        String url = arguments.getString("url", "");
        if (TextUtils.isEmpty(url)) {
            url = HOME_URL;
        }

        if (arguments.containsKey("extraMap")) {
            if (!TextUtils.isEmpty(arguments.getString("extraMap"))) {//Extra值不为空时，从中取出url
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // Gson turns the top-level JSON object into a map. For example, {"url":"…","id":7}
                // yields the keys url and id. The url value must be a string for the cast to
                // succeed.
                HashMap extra = gson.fromJson(arguments.getString("extraMap"), HashMap.class);
                url = (String) extra.get("url");
            }
        }
        // Read after all settings are applied and before the first setUserAgent, so the base never
        // contains a token suffix.
        userAgentString = mWebView.getSettings().getUserAgentString();
        setUserAgent(url);
        Log.e(TAG, "User Agent:" + userAgentString);
        mWebView.loadUrl(url);
    }

    /** 令牌只随本站页面发出 */
    private void setUserAgent(String url) {
        // For example, a base of "Mozilla/5.0 …" with token abc on a home-host url gives
        // "Mozilla/5.0 … CarLifeToken/abc", while any other host gets the base alone. An empty
        // token still adds the suffix, with nothing after the slash.
        mWebView.getSettings().setUserAgentString(userAgentString + (isOwnSite(url) ? " CarLifeToken/" + preferences.getToken() : ""));
    }

    private static boolean isOwnSite(String url) {
        // Only the host is compared, so scheme, port and path may differ. A null url, or one
        // without a host such as about:blank, never counts as the own site.
        return url != null && TextUtils.equals(Uri.parse(HOME_URL).getHost(), Uri.parse(url).getHost());
    }

    private void openImageChooserActivity() {
        Log.i(TAG, "openImageChooserActivity:---------------");
        // The camera permission request does not hold up the picker: the gallery opens right away
        // whether or not the permission is granted, and both result handlers are empty.
        if (!AndPermission.hasPermissions(this, android.Manifest.permission.CAMERA)) {
            com.yanzhenjie.permission.runtime.PermissionRequest requestPermission = AndPermission.with(this).runtime().permission(android.Manifest.permission.CAMERA);
            requestPermission.onGranted(permissions -> {
            });
            requestPermission.onDenied(permissions -> {
            });
            requestPermission.start();
        }
        // Opens a single-image, compressed gallery pick locked to portrait; its result or its
        // cancellation is what answers the pending upload callback.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .compress(true)
                .selectionMode(PictureConfig.SINGLE)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onCancel() {
                        Log.i(TAG, "PictureSelector Cancel");
                        // Answering with null tells the WebView that the chooser was dismissed, so
                        // the page can open another chooser later.
                        if (uploadMessageAboveL != null) {
                            uploadMessageAboveL.onReceiveValue(null);
                            uploadMessageAboveL = null;
                        } else if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }
                    }

                    @Override
                    public void onResult(List<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            Log.i(TAG, "是否压缩:" + media.isCompressed());
                            Log.i(TAG, "压缩:" + media.getCompressPath());
                            Log.i(TAG, "原图:" + media.getPath());
                            Log.i(TAG, "是否裁剪:" + media.isCut());
                            Log.i(TAG, "裁剪:" + media.getCutPath());
                            Log.i(TAG, "是否开启原图:" + media.isOriginal());
                            Log.i(TAG, "原图路径:" + media.getOriginalPath());
                            Log.i(TAG, "Android Q 特有Path:" + media.getAndroidQToPath());
                            // The compressed copy is used when its path is non-empty, otherwise
                            // the original path; either one is wrapped as a file: URI.
                            Uri uri = Uri.fromFile(new File(TextUtils.isEmpty(media.getCompressPath()) ?
                                    media.getPath() : media.getCompressPath()));
                            // Only the first item can be delivered, because each callback is
                            // cleared after use and later items in the loop find both callbacks
                            // null.
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
                                uploadMessageAboveL = null;
                                Log.d(TAG, "uploadMessageAboveL" + uri.toString());
                            } else if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(uri);
                                uploadMessage = null;
                                Log.d(TAG, "uploadMessage" + uri.toString());
                            }
                        }
                    }
                });
    }

    /**
     * @param url 形如 carlife://addAlias?params=xxx 的链接，host为要执行的操作，params为其参数
     */
    private boolean getWebParams(Uri url) {

        String scheme = url.getScheme();
        String host = url.getHost();
        String query = url.getQuery();
        Log.i(TAG, "getScheme-" + scheme + "getHost-" + host + "getQuery-" + query);
        if (!TextUtils.equals("carlife", scheme) || !isOwnSite(mWebView.getUrl())) {//只受理本站页面的调用
            return false;
        }
        String content =null;
        if (!TextUtils.isEmpty(query)) {//query不为空时解析窜
            HashMap hashMap = new HashMap<>();
            for (String str : url.getQueryParameterNames()){
                hashMap.put(str,url.getQueryParameter(str));
            }
            JSONObject jsonParam = new JSONObject(hashMap);

            if (jsonParam.has("params")) {
                content =jsonParam.optString("params");
                Log.i(TAG, "拦截到的参数：" + content);
            }
        }
            // The host names the command; an unknown host does nothing but still leads to true.
            switch (host) {
                // 开始执行方法
                case "addAlias":{
                    PushUtils.getInstance().addAlias(content);
                }
                    break;
                case "removeAlias": {
                    PushUtils.getInstance().removeAlias(content);
                }
                    break;
                case "saveSplashPic":
                    PushUtils.getInstance().preReadImage(getActivity(),content);
                    break;
                case "saveToken":
                    // The new token only takes effect at the next setUserAgent call, such as the
                    // next navigation; the current user agent stays unchanged.
                    preferences.setToken(content);
                    break;
                case "checkUpdate":
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    // content must be JSON whose keys match the UpdateEntity fields. A null
                    // content makes Gson return null, and startUpdate ignores a null entity.
                    startUpdate(gson.fromJson(content, UpdateEntity.class));
                    break;
                case "logout":
                    // Clearing the token, then rebuilding the agent for the current page and
                    // reloading, makes the reload go out with an empty token suffix.
                    preferences.setToken("");
                    setUserAgent(mWebView.getUrl());
                    mWebView.reload();
                    break;
                default:
                    break;


            }
        // True means the command passed the scheme and site check, whether or not its host was a
        // known command.
        return true;
    }


    private void startUpdate(UpdateEntity value) {
        // A null entity, for example from a checkUpdate link without params, stops here.
        if (value == null) {
            return;
        }
        //新版本VersionCode不大于当前版本VersionCode时不更新
        if (value.getApkVersionCode() <= AppUtils.getAppVersionCode(getActivity())) {
            // For example, an offered version code of 12 with 12 installed returns here; only 13
            // or higher continues to the download.
            return;
        }

        a_2 updateConfiguration = new a_2();
        updateConfiguration.a(true);//这个逻辑主要是下载完成后执行安装调用的
        updateConfiguration.c(true);//是否使用http缓存
        updateConfiguration.a(-1);//使用默认的策略
        updateConfiguration.e(true);//是否显示对话框进度条
        updateConfiguration.d(false);//是否显示通知栏进度
        updateConfiguration.b(false);//是否显示忽略此版里按钮

        b.b.a.h.a_2 appUpdateUtil = b.b.a.h.a_2.a(getActivity());
        appUpdateUtil.b("CarLife.apk");//设置文件名
        appUpdateUtil.c(value.getApkDownloadPath());//设置下载路径
        appUpdateUtil.a(value.getApkDescription());//设置文件描述
        appUpdateUtil.d(value.getApkVersionName());
        appUpdateUtil.a(value.getApkVersionCode());
        appUpdateUtil.b(R.mipmap.ic_launcher);//设置显示的图标
        appUpdateUtil.a(updateConfiguration);//设置更新配置
        appUpdateUtil.a();

    }
}
