// Stand-in for MyDoggy docking: the component that shows the contents of a content manager.
package org.branofen.xing.mydoggy;

import java.awt.Component;

public interface ContentManagerUI {
    /** The Swing component that shows the contents. */
    Component getContainer();

    void install(ContentManager contentManager);

    void addContent(Content content);

    void removeContent(Content content);

    void setSelectedContent(Content content);

    void updateContent(Content content);

    /** A tool bar shown above the contents; null removes it. */
    void setToolBars(javax.swing.JComponent toolBar);
}
