// Stand-in for MyDoggy docking.
package org.branofen.xing.mydoggy.event;

import java.util.EventObject;

import org.branofen.xing.mydoggy.Content;
import org.branofen.xing.mydoggy.ContentManager;

public class ContentManagerEvent extends EventObject {
    public enum ActionId {
        CONTENT_ADDED, CONTENT_REMOVED, CONTENT_SELECTED
    }

    private final ActionId actionId;
    private final Content content;

    public ContentManagerEvent(ContentManager source, ActionId actionId, Content content) {
        super(source);
        this.actionId = actionId;
        this.content = content;
    }

    public ContentManager getContentManager() {
        return (ContentManager) getSource();
    }

    public ActionId getId() {
        return actionId;
    }

    public Content getContent() {
        return content;
    }
}
