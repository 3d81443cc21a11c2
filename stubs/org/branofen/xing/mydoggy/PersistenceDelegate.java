// Stand-in for MyDoggy docking: saves and restores the layout of a tool window manager.
package org.branofen.xing.mydoggy;

import java.io.InputStream;
import java.io.OutputStream;

public interface PersistenceDelegate {
    enum MergePolicy {
        /** Windows are placed and shown exactly as the layout says. */
        RESET,
        /** Windows are placed as the layout says; visible windows stay visible. */
        UNION
    }

    void save(OutputStream outputStream);

    void apply(InputStream inputStream);

    void merge(InputStream inputStream, MergePolicy mergePolicy);
}
