// Stand-in for MyDoggy docking.
package org.branofen.xing.mydoggy;

import java.awt.Dimension;
import java.awt.Point;

public interface FloatingLiveTypeDescriptor extends SlidingTypeDescriptor {
    Point getLocation();

    void setLocation(int x, int y);

    Dimension getSize();

    void setSize(int width, int height);
}
