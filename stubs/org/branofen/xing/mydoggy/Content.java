// Stand-in for MyDoggy docking: a document in the central content area.
package org.branofen.xing.mydoggy;

public interface Content extends Dockable {
    ContentUI getContentUI();

    void setIcon(javax.swing.Icon icon);

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
