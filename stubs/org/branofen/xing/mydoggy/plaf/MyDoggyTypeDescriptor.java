// Stand-in for MyDoggy docking: the settings of one tool window for one ToolWindowType.
package org.branofen.xing.mydoggy.plaf;

import java.awt.Dimension;
import java.awt.Point;

import org.branofen.xing.mydoggy.DockedTypeDescriptor;
import org.branofen.xing.mydoggy.FloatingTypeDescriptor;
import org.branofen.xing.mydoggy.ToolWindowType;

public class MyDoggyTypeDescriptor implements DockedTypeDescriptor, FloatingTypeDescriptor {
    private final MyDoggyToolWindow toolWindow;
    private final ToolWindowType type;
    private boolean enabled = true;
    private boolean autoHide;
    private boolean animating = true;
    private int dockLength = 200;
    private int minimumDockLength = 100;
    private boolean popupMenuEnabled = true;
    private boolean previewEnabled = true;
    private int previewDelay;
    private float previewTransparentRatio = 0.7f;
    private boolean hideRepresentativeButtonOnVisible;
    private int transparentDelay;
    private boolean transparentMode = true;
    private float transparentRatio = 0.7f;
    private boolean idVisibleOnTitleBar = true;
    private Point location;
    private Dimension size;
    private boolean modal;
    private boolean addToTaskBar;

    public MyDoggyTypeDescriptor(MyDoggyToolWindow toolWindow, ToolWindowType type) {
        this.toolWindow = toolWindow;
        this.type = type;
    }

    public ToolWindowType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public int getDockLength() {
        return dockLength;
    }

    public void setDockLength(int dockLength) {
        int old = this.dockLength;
        this.dockLength = dockLength;
        if (old != dockLength) toolWindow.layoutChanged();
    }

    public int getMinimumDockLength() {
        return minimumDockLength;
    }

    public void setMinimumDockLength(int minimumDockLength) {
        this.minimumDockLength = minimumDockLength;
    }

    public void setPopupMenuEnabled(boolean popupMenuEnabled) {
        this.popupMenuEnabled = popupMenuEnabled;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setPreviewDelay(int previewDelay) {
        this.previewDelay = previewDelay;
    }

    public void setPreviewTransparentRatio(float previewTransparentRatio) {
        this.previewTransparentRatio = previewTransparentRatio;
    }

    public void setHideRepresentativeButtonOnVisible(boolean hideRepresentativeButtonOnVisible) {
        this.hideRepresentativeButtonOnVisible = hideRepresentativeButtonOnVisible;
    }

    public void setTransparentDelay(int transparentDelay) {
        this.transparentDelay = transparentDelay;
    }

    public void setTransparentMode(boolean transparentMode) {
        this.transparentMode = transparentMode;
    }

    public void setTransparentRatio(float transparentRatio) {
        this.transparentRatio = transparentRatio;
    }

    public void setIdVisibleOnTitleBar(boolean idVisibleOnTitleBar) {
        this.idVisibleOnTitleBar = idVisibleOnTitleBar;
    }

    public Point getLocation() {
        return location == null ? null : new Point(location);
    }

    public void setLocation(int x, int y) {
        location = new Point(x, y);
    }

    public Dimension getSize() {
        return size == null ? null : new Dimension(size);
    }

    public void setSize(int width, int height) {
        size = new Dimension(width, height);
    }

    public boolean isModal() {
        return modal;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public boolean isAddToTaskBar() {
        return addToTaskBar;
    }

    public void setAddToTaskBar(boolean addToTaskBar) {
        this.addToTaskBar = addToTaskBar;
    }
}
