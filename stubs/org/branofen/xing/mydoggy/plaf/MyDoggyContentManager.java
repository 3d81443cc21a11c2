// Stand-in for MyDoggy docking: keeps the contents and shows them through its ContentManagerUI.
package org.branofen.xing.mydoggy.plaf;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.branofen.xing.mydoggy.Content;
import org.branofen.xing.mydoggy.ContentManager;
import org.branofen.xing.mydoggy.ContentManagerListener;
import org.branofen.xing.mydoggy.ContentManagerUI;
import org.branofen.xing.mydoggy.event.ContentManagerEvent;
import org.branofen.xing.mydoggy.plaf.ui.content.MyDoggyTabbedContentManagerUI;

public class MyDoggyContentManager implements ContentManager {
    private final MyDoggyToolWindowManager toolWindowManager;
    private final List<Content> contents = new ArrayList<Content>();
    private final List<ContentManagerListener> listeners = new ArrayList<ContentManagerListener>();
    private ContentManagerUI contentManagerUI;
    private boolean enabled = true;

    public MyDoggyContentManager(MyDoggyToolWindowManager toolWindowManager) {
        this.toolWindowManager = toolWindowManager;
        setContentManagerUI(new MyDoggyTabbedContentManagerUI());
    }

    public Content addContent(String id, String title, Icon icon, Component component) {
        if (id == null) throw new IllegalArgumentException("id == null");
        if (getContent(id) != null) throw new IllegalArgumentException("Content with id " + id + " already exists");
        MyDoggyContent content = new MyDoggyContent(this, id, title, icon, component);
        contents.add(content);
        contentManagerUI.addContent(content);
        fire(ContentManagerEvent.ActionId.CONTENT_ADDED, content);
        if (contents.size() == 1) content.setSelected(true);
        return content;
    }

    public boolean removeContent(Content content) {
        if (!contents.remove(content)) return false;
        contentManagerUI.removeContent(content);
        fire(ContentManagerEvent.ActionId.CONTENT_REMOVED, content);
        return true;
    }

    public void removeAllContents() {
        for (Content content : getContents()) removeContent(content);
    }

    public Content getContent(Object key) {
        for (Content content : contents) {
            if (content.getId().equals(key) || content.getComponent() == key) return content;
        }
        return null;
    }

    public Content[] getContents() {
        return contents.toArray(new Content[contents.size()]);
    }

    public int getContentCount() {
        return contents.size();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        contentManagerUI.getContainer().setVisible(enabled);
    }

    public ContentManagerUI getContentManagerUI() {
        return contentManagerUI;
    }

    public void setContentManagerUI(ContentManagerUI contentManagerUI) {
        if (contentManagerUI == null) throw new IllegalArgumentException("contentManagerUI == null");
        ContentManagerUI old = this.contentManagerUI;
        this.contentManagerUI = contentManagerUI;
        contentManagerUI.install(this);
        for (Content content : contents) {
            if (old != null) old.removeContent(content);
            contentManagerUI.addContent(content);
        }
        toolWindowManager.contentManagerUIChanged(old, contentManagerUI);
    }

    public void addContentManagerListener(ContentManagerListener listener) {
        listeners.add(listener);
    }

    public void removeContentManagerListener(ContentManagerListener listener) {
        listeners.remove(listener);
    }

    /** Called by a content that became selected: the others are deselected and listeners told. */
    void contentSelected(Content selected) {
        for (Content content : contents) {
            if (content != selected && content.isSelected()) content.setSelected(false);
        }
        contentManagerUI.setSelectedContent(selected);
        fire(ContentManagerEvent.ActionId.CONTENT_SELECTED, selected);
    }

    void contentChanged(Content content) {
        if (contents.contains(content)) contentManagerUI.updateContent(content);
    }

    private void fire(ContentManagerEvent.ActionId actionId, Content content) {
        ContentManagerEvent event = new ContentManagerEvent(this, actionId, content);
        for (ContentManagerListener listener : new ArrayList<ContentManagerListener>(listeners)) {
            switch (actionId) {
                case CONTENT_ADDED:
                    listener.contentAdded(event);
                    break;
                case CONTENT_REMOVED:
                    listener.contentRemoved(event);
                    break;
                default:
                    listener.contentSelected(event);
            }
        }
    }
}
