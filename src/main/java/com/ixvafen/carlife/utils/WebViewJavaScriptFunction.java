/*
 * Single-method callback that is handed a string tag when it is invoked.
 */
package com.ixvafen.carlife.utils;

public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
