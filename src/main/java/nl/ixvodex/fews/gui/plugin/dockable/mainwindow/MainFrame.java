/*
 * Gives access to the main window's title, menu, tool and popup bars, status bar, displays
 * container and layout manager.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mainwindow;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public interface MainFrame {

    String getTitle();

    void setTitle(String title);

    JMenuBar getJMenuBar();

    JToolBar getJToolBar();

    JPopupMenu getJPopupMenu();

    JComponent getStatusBar();

    void setStatusBar(JComponent statusPanel);

    Displays getDisplays();

    LayoutManager getLayoutManager();
}
