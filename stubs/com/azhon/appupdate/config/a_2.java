package com.azhon.appupdate.config;

/**
 * Stand-in for the update library's configuration (the library is not served): the options that the
 * download manager b.b.a.h.a_2 honours. This stand-in has one download strategy, shows no notification
 * and no 'ignore this version' button, so those three setters keep nothing.
 */
public class a_2 {
    public boolean installAfterDownload = true;
    public boolean useHttpCache = true;
    public boolean dialogProgress;

    /** install once downloaded */
    public void a(boolean installAfterDownload) {
        this.installAfterDownload = installAfterDownload;
    }

    /** use the HTTP cache */
    public void c(boolean useHttpCache) {
        this.useHttpCache = useHttpCache;
    }

    /** a progress bar in the dialog */
    public void e(boolean dialogProgress) {
        this.dialogProgress = dialogProgress;
    }

    /** the download strategy, -1 the default */
    public void a(int strategy) {
    }

    /** progress in the notification */
    public void d(boolean notificationProgress) {
    }

    /** an 'ignore this version' button */
    public void b(boolean ignoreButton) {
    }
}
