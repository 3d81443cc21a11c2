package nl.ixvodex.util;

import java.awt.Window;

/**
 * The help of a program; a topic is known by a number and by a text id.
 */
public interface Help {
    /**
     * Shows the topic, or the table of contents when the topic is not found.
     */
    void showTopic(Window window, int topicIntId, String topicStringId);

    void showTableOfContents(Window window);
}
