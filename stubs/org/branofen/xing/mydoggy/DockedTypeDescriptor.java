// Stand-in for MyDoggy docking.
package org.branofen.xing.mydoggy;

public interface DockedTypeDescriptor extends ToolWindowTypeDescriptor {
    int getDockLength();

    void setDockLength(int dockLength);

    int getMinimumDockLength();

    void setMinimumDockLength(int minimumDockLength);

    void setPopupMenuEnabled(boolean popupMenuEnabled);

    void setPreviewEnabled(boolean previewEnabled);

    void setPreviewDelay(int previewDelay);

    void setPreviewTransparentRatio(float previewTransparentRatio);

    void setHideRepresentativeButtonOnVisible(boolean hideRepresentativeButtonOnVisible);
}
