/*
 * Saves the window layout to a file or stream and applies a saved layout from either.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mainwindow;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface LayoutManager {

    void saveLayout(File file);

    void saveLayout(OutputStream outputStream);

    void applyLayout(File file);

    void applyLayout(InputStream input);

}
