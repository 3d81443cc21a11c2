// Stand-in for MyDoggy docking: contents shown as tabs.
package org.branofen.xing.mydoggy;

public interface TabbedContentManagerUI extends ContentManagerUI {
    enum TabPlacement {
        TOP, LEFT, BOTTOM, RIGHT
    }

    boolean isShowAlwaysTab();

    void setShowAlwaysTab(boolean showAlwaysTab);

    TabPlacement getTabPlacement();

    void setTabPlacement(TabPlacement tabPlacement);
}
