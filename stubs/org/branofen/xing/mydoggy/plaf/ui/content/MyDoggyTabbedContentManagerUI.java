// Stand-in for MyDoggy docking: shows the enabled, not minimized contents in a JTabbedPane; a tab's popup menu (right
// click) offers "Add to dashboard", which hands the tab's display to Displays.addPanelToDashboard, as the docking fork does.
package org.branofen.xing.mydoggy.plaf.ui.content;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import org.branofen.xing.mydoggy.Content;
import org.branofen.xing.mydoggy.ContentManager;
import org.branofen.xing.mydoggy.TabbedContentManagerUI;

import nl.ixvodex.fews.system.FewsInstance;

/**
 * Keeps its contents in a list and rebuilds the container after each change from those that are
 * enabled, not minimized and have a component: a single one fills the container unless
 * showAlwaysTab is set, several become tabs, and the tool bar sits on top. The updating flag keeps
 * the pane's change listener from selecting a content during a rebuild or a selection made from
 * code. A popup on a tab hands that tab's component to the dashboard.
 */
public class MyDoggyTabbedContentManagerUI implements TabbedContentManagerUI {
    private final JPanel container = new JPanel(new BorderLayout());
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final List<Content> contents = new ArrayList<Content>();
    private boolean showAlwaysTab;
    private TabPlacement tabPlacement = TabPlacement.TOP;
    private boolean updating;
    private JComponent toolBar;

    public MyDoggyTabbedContentManagerUI() {
        tabbedPane.addChangeListener(e -> {
            if (updating) return;
            Component selected = tabbedPane.getSelectedComponent();
            for (Content content : contents) {
                if (content.getComponent() == selected && selected != null) content.setSelected(true);
            }
        });
        tabbedPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        int index = tabbedPane.indexAtLocation(e.getX(), e.getY());
        if (index < 0) return;
        Component display = tabbedPane.getComponentAt(index);
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add("Add to dashboard").addActionListener(event -> FewsInstance.getDockingDisplays().addPanelToDashboard(display));
        popupMenu.show(tabbedPane, e.getX(), e.getY());
    }

    public Component getContainer() {
        return container;
    }

    public void install(ContentManager contentManager) {
        contents.clear();
        refresh();
    }

    public void addContent(Content content) {
        contents.add(content);
        refresh();
    }

    public void removeContent(Content content) {
        contents.remove(content);
        refresh();
    }

    public void setSelectedContent(Content content) {
        if (content.getComponent() != null && tabbedPane.indexOfComponent(content.getComponent()) >= 0) {
            updating = true;
            try {
                tabbedPane.setSelectedComponent(content.getComponent());
            } finally {
                updating = false;
            }
        }
    }

    public void updateContent(Content content) {
        refresh();
    }

    public void setToolBars(JComponent toolBar) {
        this.toolBar = toolBar;
        refresh();
    }

    public boolean isShowAlwaysTab() {
        return showAlwaysTab;
    }

    public void setShowAlwaysTab(boolean showAlwaysTab) {
        this.showAlwaysTab = showAlwaysTab;
        refresh();
    }

    public TabPlacement getTabPlacement() {
        return tabPlacement;
    }

    public void setTabPlacement(TabPlacement tabPlacement) {
        this.tabPlacement = tabPlacement;
        switch (tabPlacement) {
            case LEFT:
                tabbedPane.setTabPlacement(SwingConstants.LEFT);
                break;
            case RIGHT:
                tabbedPane.setTabPlacement(SwingConstants.RIGHT);
                break;
            case BOTTOM:
                tabbedPane.setTabPlacement(SwingConstants.BOTTOM);
                break;
            default:
                tabbedPane.setTabPlacement(SwingConstants.TOP);
        }
    }

    /** Rebuilds the view: a single content is shown without a tab unless showAlwaysTab is set. */
    private void refresh() {
        updating = true;
        try {
            Content selected = null;
            List<Content> shown = new ArrayList<Content>();
            for (Content content : contents) {
                if (!content.isEnabled() || content.isMinimized() || content.getComponent() == null) continue;
                shown.add(content);
                if (content.isSelected()) selected = content;
            }
            tabbedPane.removeAll();
            container.removeAll();
            if (shown.size() == 1 && !showAlwaysTab) {
                container.add(shown.get(0).getComponent(), BorderLayout.CENTER);
            } else if (!shown.isEmpty()) {
                for (Content content : shown) {
                    tabbedPane.addTab(content.getTitle(), content.getIcon(), content.getComponent());
                }
                if (selected != null) tabbedPane.setSelectedComponent(selected.getComponent());
                container.add(tabbedPane, BorderLayout.CENTER);
            }
            if (toolBar != null) container.add(toolBar, BorderLayout.NORTH);
            container.revalidate();
            container.repaint();
        } finally {
            updating = false;
        }
    }
}
