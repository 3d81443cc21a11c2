// Stand-in for MyDoggy docking: how one content is presented.
package org.branofen.xing.mydoggy;

import java.awt.Rectangle;

public interface ContentUI {
    boolean isCloseable();

    void setCloseable(boolean closeable);

    boolean isMinimizable();

    void setMinimizable(boolean minimizable);

    boolean isDetachable();

    void setDetachable(boolean detachable);

    boolean isAddToTaskBarWhenDetached();

    void setAddToTaskBarWhenDetached(boolean addToTaskBarWhenDetached);

    Rectangle getDetachedBounds();

    void setDetachedBounds(Rectangle bounds);
}
