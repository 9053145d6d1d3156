package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the push SDK's service (the SDK is not served): keeps this device's registration and
 * the aliases bound to it in memory, and answers from them.
 */
public class CloudPushService {
    private String deviceId;
    private final Set<String> aliases = new LinkedHashSet<>();

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public void addAlias(String alias, CommonCallback callback) {
        aliases.add(alias);
        callback.onSuccess(String.join(",", aliases));
    }

    public void removeAlias(String alias, CommonCallback callback) {
        if (aliases.remove(alias)) {
            callback.onSuccess(String.join(",", aliases));
        } else {
            callback.onFailed("ALIAS_NOT_BOUND", "alias " + alias + " is not bound to this device");
        }
    }
}
