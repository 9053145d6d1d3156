/*
 * Holds an app package update's description, download path, integer version code and version name
 * as a mutable bean, with no checks on stored values.
 */
package com.ixvafen.carlife;

public class UpdateEntity {
    private String apkDescription;

    private String apkDownloadPath;

    /**
     * Primitive, so it reads as 0 until set, while the String fields read as null.
     */
    private int apkVersionCode ;

    private String apkVersionName;

    public String getApkDescription() {
        return apkDescription;
    }

    public String getApkDownloadPath() {
        return apkDownloadPath;
    }

    public int getApkVersionCode() {
        return apkVersionCode;
    }

    public String getApkVersionName() {
        return apkVersionName;
    }

    public void setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
    }

    public void setApkDownloadPath(String apkDownloadPath) {
        this.apkDownloadPath = apkDownloadPath;
    }

    /**
     * Stores any int unchanged, including zero or negatives.
     */
    public void setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }
}
