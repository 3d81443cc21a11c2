// Stand-in for MyDoggy docking.
package org.branofen.xing.mydoggy;

import java.util.EventListener;

import org.branofen.xing.mydoggy.event.ContentManagerEvent;

public interface ContentManagerListener extends EventListener {
    void contentAdded(ContentManagerEvent event);

    void contentRemoved(ContentManagerEvent event);

    void contentSelected(ContentManagerEvent event);
}
