/*
 * Builds the main application window around one docking tool window manager: a toolbar on the
 * north edge, the manager filling the center, a menu bar, a popup menu and a status bar that can
 * be replaced on the south edge. Every constructor runs the same setup. That setup also wraps the
 * manager in a MyDoggyDisplays, which places displays, and an XmlPersistenceDelegatePlus, which
 * handles the layout.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mydoggy;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.MainFrame;

import org.apache.log4j.Logger;
import org.branofen.xing.mydoggy.TabbedContentManagerUI;
import org.branofen.xing.mydoggy.plaf.MyDoggyContentManager;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;
import org.branofen.xing.mydoggy.plaf.ui.ResourceManager;
import org.branofen.xing.mydoggy.plaf.ui.content.MyDoggyTabbedContentManagerUI;

public class MyDoggyFrame extends JFrame implements MainFrame {
    private static final Logger log = Logger.getLogger(MyDoggyFrame.class);

    private MyDoggyToolWindowManager toolWindowManager;
    private JToolBar toolBar;
    private JPopupMenu popupMenu;
    private JComponent statusBar;
    private MyDoggyDisplays displays;
    private XmlPersistenceDelegatePlus layoutManager;

    /**
     * Each constructor lets JFrame apply the title and graphics configuration first, then runs the
     * same setup.
     */
    public MyDoggyFrame() throws HeadlessException {
        initializeComponents();
    }

    public MyDoggyFrame(String s) throws HeadlessException {
        super(s);
        initializeComponents();
    }

    public MyDoggyFrame(String title, GraphicsConfiguration gc) {
        super(title, gc);
        initializeComponents();
    }

    public JToolBar getJToolBar() {
        return toolBar;
    }

    public JPopupMenu getJPopupMenu() {
        return popupMenu;
    }

    public JComponent getStatusBar() {
        return statusBar;
    }

    /**
     * The first call removes the initial empty panel, which was never added to the frame, so
     * nothing visible goes away; later calls swap out the previous bar. JFrame forwards both
     * remove and add to the content pane, whose BorderLayout places the bar on the south edge.
     */
    public void setStatusBar(JComponent statusBar) {
        this.remove(this.statusBar);
        this.statusBar = statusBar;
        add(this.statusBar, BorderLayout.SOUTH);
    }

    public Displays getDisplays() {
        return displays;
    }

    public XmlPersistenceDelegatePlus getLayoutManager() {
        return layoutManager;
    }

    private void initializeComponents() {
        // Closing disposes the frame instead of hiding it. The layout is set before anything is
        // added, so the NORTH constraint takes effect.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        toolBar = new JToolBar();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        statusBar = new JPanel();
        popupMenu = new JPopupMenu();
        setJMenuBar(new JMenuBar());
        toolWindowManager = createToolWindowManager();
        // This is added with no constraint, so BorderLayout puts the manager in the center.
        getContentPane().add(toolWindowManager);
        // The displays and the layout manager are created only after the manager exists, and both
        // work on this same instance.
        displays = new MyDoggyDisplays(toolWindowManager);
        layoutManager = createLayoutManager(toolWindowManager);
    }

    private XmlPersistenceDelegatePlus createLayoutManager(MyDoggyToolWindowManager manager) {
        return new XmlPersistenceDelegatePlus(manager);
    }

    private MyDoggyToolWindowManager createToolWindowManager() {
        MyDoggyToolWindowManager toolWindowMananger = new MyDoggyToolWindowManager();
        customizeToolWindowManager(toolWindowMananger);
        // The resource properties are put before the tabbed UI is installed. The casts that follow
        // assume the content manager is a MyDoggyContentManager and that its UI is the one just
        // set; otherwise they throw ClassCastException.
        toolWindowMananger.getContentManager().setContentManagerUI(new MyDoggyTabbedContentManagerUI());
        MyDoggyContentManager contentManager =(MyDoggyContentManager) toolWindowMananger.getContentManager();
        MyDoggyTabbedContentManagerUI ui = (MyDoggyTabbedContentManagerUI) contentManager.getContentManagerUI();
        // Tabs are closeable, always shown and placed at the top.
        ui.setCloseable(true);
        ui.setShowAlwaysTab(true);
        ui.setTabPlacement(TabbedContentManagerUI.TabPlacement.TOP);

        return toolWindowMananger;
    }

    private void customizeToolWindowManager(MyDoggyToolWindowManager myDoggyToolWindowManager) {
        ResourceManager resourceManager = myDoggyToolWindowManager.getResourceManager();
        resourceManager.putProperty("ContentManagerUI.ContentManagerUiListener.import", "true");
        resourceManager.putProperty("ContentManagerDropTarget.enabled", "true");
    }


}
