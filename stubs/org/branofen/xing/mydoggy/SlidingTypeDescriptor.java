// Stand-in for MyDoggy docking.
package org.branofen.xing.mydoggy;

public interface SlidingTypeDescriptor extends ToolWindowTypeDescriptor {
    void setTransparentDelay(int transparentDelay);

    void setTransparentMode(boolean transparentMode);

    void setTransparentRatio(float transparentRatio);

    void setIdVisibleOnTitleBar(boolean idVisibleOnTitleBar);
}
