/*
 * Abstracts the embedded browser so callers can load, reload, print, go back, get its AWT
 * component and release it without touching Chromium types.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.Component;

public interface CefBrowserInterface {
    void loadUrl(String url);

    void reloadIgnoreCache();

    Component getComponent();

    void print();

    void goBack();

    void dispose();
}
