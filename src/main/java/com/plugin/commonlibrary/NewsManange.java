/*
 * Keeps one process-wide LoginListener in a static field. Setting a listener replaces the previous
 * one, and the getter returns null until one is set.
 */
package com.plugin.commonlibrary;

public class NewsManange {

    private static LoginListener loginInstance;

    public static LoginListener getLoginInstance() {
        return loginInstance;
    }

    public static void setLoginInstance(LoginListener listener) {
        loginInstance = listener;
    }

    public interface LoginListener {
        void onSccueess(CloudBean cloudBean);
    }
}
