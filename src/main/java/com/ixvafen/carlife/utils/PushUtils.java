/*
 * Wraps the push SDK's cloud push service to add and remove aliases, and uses Glide to warm its
 * cache for an image, all through one shared instance. The alias methods return at once and learn
 * the outcome only in callbacks that log it, so the caller gets nothing back. The preload result
 * is shown to the user as a toast.
 */
package com.ixvafen.carlife.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import b.c.a.d;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.ixvafen.carlife.UserPreferences;

/**
 * 推送工具类
 */

public class PushUtils {

    /**
     * Private so that the holder's field is the only instance.
     */
    private PushUtils() {

    }

    /**
     * The JVM initialises the holder class on the first call here, so the instance is built lazily
     * and just once.
     */
    public static PushUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 添加别名
     */
    public void addAlias(final String alias) {
        // A null or empty alias is skipped without contacting the push service or logging
        // anything.
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        //添加别名。
        PushServiceFactory.getCloudPushService().addAlias(alias, new CommonCallback() {
            // Called by the push SDK after addAlias has already returned, and it only writes to
            // the log.
            @Override
            public void onSuccess(String response) {
                Log.d("PushUtils", "add alias " + alias + " success" + "\n" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.d("PushUtils", "add alias " + alias + " failed." + "errorCode: " + errorCode + ", errorMsg:" + errorMsg + "\n");
            }
        });
    }

    /**
     * 删除别名
     */
    public void removeAlias(final String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        //删除别名
        PushServiceFactory.getCloudPushService().removeAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("PushUtils", "remove alias " + alias + " success" + "\n");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.d("PushUtils", "remove alias " + alias + " failed." + "errorCode: " + errorCode + ", errorMsg:" + errorMsg + "\n");
            }
        });
    }

    /**
     * 图片预加载
     */
    public void preReadImage(final Context context, final String url) {
        //保存图片地址
        d.a(context, UserPreferences.class).setImageAddress(url);

        // The address is stored before this check, so an empty or null url still reaches
        // setImageAddress, but no request is made.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        //请求
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                Toast.makeText(context, "加载失败，下个页面从网络取", Toast.LENGTH_SHORT).show();
                // Returning false lets Glide go on with its default failure handling after the
                // toast.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Toast.makeText(context, "加载成功，下个页面从缓存中取", Toast.LENGTH_SHORT).show();
                Log.d("PushUtils", "加载成功" + "---" + url);
                return false;
            }
        });
        // Preloading fetches into Glide's cache without a target view, so a later load of the same
        // url can come from the cache.
        requestBuilder.preload();

    }

    /**
     * 静态内部类持有单例
     */
    private static class SingletonHolder {
        private static final PushUtils instance = new PushUtils();
    }


}
