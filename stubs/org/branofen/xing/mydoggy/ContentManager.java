// Stand-in for MyDoggy docking: the contents of the central area.
package org.branofen.xing.mydoggy;

import java.awt.Component;

import javax.swing.Icon;

public interface ContentManager {
    Content addContent(String id, String title, Icon icon, Component component);

    boolean removeContent(Content content);

    void removeAllContents();

    Content getContent(Object key);

    Content[] getContents();

    int getContentCount();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    ContentManagerUI getContentManagerUI();

    void setContentManagerUI(ContentManagerUI contentManagerUI);

    void addContentManagerListener(ContentManagerListener listener);

    void removeContentManagerListener(ContentManagerListener listener);
}
