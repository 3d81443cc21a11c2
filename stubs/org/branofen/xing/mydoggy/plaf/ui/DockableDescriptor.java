// Stand-in for MyDoggy docking: the internal handle of a dockable, source of internal property events.
package org.branofen.xing.mydoggy.plaf.ui;

import org.branofen.xing.mydoggy.Dockable;

public interface DockableDescriptor {
    Dockable getDockable();
}
