/*
 * Sets up the Alibaba Cloud push channel once per process, when the Application is created and
 * before any activity starts. Registration is asynchronous and its outcome is only logged, so a
 * failed registration does not stop the app from starting.
 */
package com.ixvafen.carlife;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class TestApplication extends Application {
    public static MsgDisplayListener msgDisplayListener = null;
    public static StringBuilder cacheMsg = new StringBuilder();

    private static final String TAG = "AppApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        initPushService(this);

    }

    /**
     * 初始化阿里云推送服务
     */
    private void initPushService(final Context applicationContext) {
        // The push SDK is initialised with the application context before the push service is
        // fetched and registered.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * Callback type for handing over a message string; the static msgDisplayListener field holds
     * an instance and is null by default.
     */
    public interface MsgDisplayListener {
        void handle(String msg);
    }
}
