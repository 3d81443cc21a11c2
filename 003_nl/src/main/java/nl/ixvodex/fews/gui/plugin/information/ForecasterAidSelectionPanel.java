/*
 * Lists forecaster help documents for the selected topology segment and keeps that list in step
 * with the disk and the rest of the explorer. run reads the help directories and the optional
 * configuration, then builds a toolbar and a single-selection list. getItems merges per-node,
 * all-node and prefix-matched directories into one key-to-file map that becomes the sorted list. A
 * WatchService, polled by a one-second Timer, triggers a rebuild on the Swing event thread.
 * Segment, forecast-aid and explorer selections move the list selection, and each settled
 * selection goes to the launcher.
 */
package nl.ixvodex.fews.gui.plugin.information;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.castor.ForecasterAidSelectionPanelComplexType;
import nl.ixvodex.fews.castor.MultipleNodesDirectory;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecasterAidSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.FastFileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecasterAidSelectionPanel extends JPanel implements FewsExplorerPlugin, FewsExplorerSelectionConsumer,
        SegmentSelectionConsumer, ForecasterAidSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {

    /**
     * Set true once run has finished wiring; dispose sets it back to false, and isAlive reports
     * it.
     */
    private boolean alive = false;

    /**
     * Global property key whose file is the single help directory used when the topology defines
     * no forecaster helper directories.
     */
    private static final String INFORMATION_FOLDER = "INFORMATION_PANEL_FOLDER";
    private static final Logger log = LogManager.getLogger();

    /**
     * Roots that hold one subdirectory per node id; only the selected node's subdirectory, and its
     * group node's, is listed.
     */
    private ArrayList<File> selectedNodeHelpDirs = null;
    /**
     * Combined list of watched roots plus node id from the last registration, used to skip
     * rebuilding the watch service; null before the first registration and after dispose.
     */
    private ArrayList<File> watcherDirs = null;
    private JList<ForecasterHelperFile> itemsList = null;
    /**
     * Item last chosen in the list, or the item to reselect after a segment change; compared by
     * file and key.
     */
    private ForecasterHelperFile preSelectedItem = null;
    /**
     * Node id passed to the previous setSegment call, used to rewrite preSelectedItem's path for
     * the next segment.
     */
    private String lastSelectedSegmentId = null;
    /**
     * Roots whose files are listed for every node; starts empty so it stays usable when the
     * fallback directory setup leaves it untouched.
     */
    private ArrayList<File> allNodesHelpDirs = new ArrayList<File>();
    /**
     * Maps a node id prefix to a directory listed for every node whose id starts with that prefix;
     * stays null in the fallback setup.
     */
    private HashMap<String, File> multipleNodesHelpDirs = null;
    private SegmentNode selectedNode = null;
    /**
     * Timer that polls watchService once a second; both are replaced together in
     * addDirectoryChangedListener and released in dispose.
     */
    private Timer directoryListener = null;
    private WatchService watchService = null;
    private ConfigFile configFile = null;
    /**
     * Location attribute whose text names a document to select when the explorer selection
     * changes; NONE disables that behaviour.
     */
    private AttributeDef explorerLocationDocumentAttributeDef = AttributeDef.NONE;

    /**
     * Order matters: directories and configuration must be read before addContent builds itemsList
     * from them, and the watcher starts only after itemsList exists, because its timer task
     * rebuilds that list.
     */
    public void run(FewsEnvironment environment, String argumentStr) throws DataStoreException {
        initInformationDirs(environment);
        initConfiguration(environment);
        selectedNode = getSelectedNode(environment);
        addContent(selectedNode);
        ListSelectionListener listSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a selection gesture are ignored, so consumers are
                // told once per settled selection.
                if (e.getValueIsAdjusting()) return;
                ForecasterHelperFile item = getFile();
                // Only a change to a different item raises the document panel; getFile yields null
                // when the selected file has vanished from disk.
                if (item != null && !item.equals(preSelectedItem)) {
                    preSelectedItem = item;
                    ForecasterAidSelectionPanel.showForecasterAidDocumentPanel();
                }
                // Consumers are notified on every settled event, with null when no existing
                // document is selected, so they can clear their view.
                if (item == null)
                    FewsInstance.getLauncher().updateSelectedForecastedAidDocumentConsumers(null);
                else
                    FewsInstance.getLauncher().updateSelectedForecastedAidDocumentConsumers(item.getFile());

            }
        };
        itemsList.addListSelectionListener(listSelectionListener);
        // A click also raises the document panel, which covers a click on the item that is already
        // selected, because that fires no selection event.
        itemsList.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                ForecasterAidSelectionPanel.showForecasterAidDocumentPanel();
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {

            }
        });
        addDirectoryChangedListener();
        alive = true;
    }

    private void addDirectoryChangedListener() {
        // Without a selected node there is no node subdirectory to watch, so any existing watcher
        // is left running as it is.
        if (selectedNode == null || selectedNode == SegmentNode.NONE)
            return;
        // Raw list that mixes File roots with the node id String, so that a change of node alone
        // also forces re-registration.
        ArrayList dirs = new ArrayList();
        dirs.addAll(selectedNodeHelpDirs);
        dirs.addAll(allNodesHelpDirs);
        dirs.add(selectedNode.getNode().getId());
        // The watch service is kept when the combined directory list and node id equal the ones
        // already watched.
        if (dirs.equals(watcherDirs)) // nothing modified
            return;
        // The new set is recorded before teardown, so a later call with the same set returns
        // early.
        watcherDirs = dirs;
        // The previous timer and watch service are discarded, and a fresh service registers the
        // whole new set from scratch.
        if (directoryListener != null)
            directoryListener.cancel();


        if (watchService != null) {
            try {
                watchService.close();
            } catch (IOException e) {
                ForecasterAidSelectionPanel.log.error("Failed to close a file watch service: " + e.getMessage());
            }
        }
        try {
            watchService = FileSystems.getDefault().newWatchService();
        } catch (IOException e) {
            ForecasterAidSelectionPanel.log.error("Failed to create a file watch service: " + e.getMessage());
            // Without a watch service no timer is started, so the list is then refreshed only by
            // segment changes.
            return;
        }

        // Register a file watch service for all selected nodes
        for (File dir : selectedNodeHelpDirs) {
            try {
                // A missing root is not registered, so creating it later goes unnoticed until the
                // watched set changes.
                if (!dir.exists())
                    continue;
                //noinspection ResultOfMethodCallIgnored
                dir.toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
                // Both the root and the node's own subdirectory are registered, because a
                // WatchService reports only direct children of a registered path.
                File nodeDir = new File(dir, selectedNode.getNode().getId());
                if (nodeDir.exists())
                    //noinspection ResultOfMethodCallIgnored
                    nodeDir.toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
            } catch (IOException e) {
                ForecasterAidSelectionPanel.log.warn("Failed to register watch service for path: %s", e.getMessage());
            }
        }

        // Register a file watch service for all always-visible nodes
        for (File dir : allNodesHelpDirs) {
            try {
                if (!dir.exists())
                    continue;
                //noinspection ResultOfMethodCallIgnored
                dir.toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
            } catch (IOException e) {
                ForecasterAidSelectionPanel.log.warn("Failed to register watch service for path: %s", e.getMessage());
            }
        }

        // Fixed-rate task with no initial delay, run every 1000 ms.
        directoryListener = new Timer("directoryListener");
        directoryListener.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                WatchKey watchKey;
                try {
                    // poll does not block; it throws once the service has been closed, and the
                    // catch turns that into a silent return after dispose or re-creation.
                    watchKey = watchService.poll();
                } catch (Exception e) {
                    return;
                }
                // Draining the events and resetting the key keeps the directory reported; the
                // rebuild goes to the event dispatch thread because Swing components must be
                // touched there.
                if (watchKey != null && watchKey.pollEvents().size() != 0) {
                    watchKey.reset();
                    EventQueue.invokeLater(this::invokeLaterReinitItemList);
                }
            }

            private void invokeLaterReinitItemList()  {
                // selectedNode is read when the task runs, so the list reflects the current node
                // rather than the one at registration.
                reinitItemsList(selectedNode, true);
            }
        }, 0, 1000);
    }

    private void initInformationDirs(FewsEnvironment environment) {
        // Topology directories take precedence; the global property is used only when the topology
        // or its forecaster helper section is absent.
        Topology topology = environment.getRegionConfig().getTopology();
        if (topology != null && topology.getForecasterHelperDirectories()!= null) {
            selectedNodeHelpDirs = new ArrayList<File>();
            for (String directory : topology.getForecasterHelperDirectories().getDirectory()) {
                selectedNodeHelpDirs.add(new File(directory));
            }

            allNodesHelpDirs = new ArrayList<File>();
            for (String allNodesFolder : topology.getForecasterHelperDirectories().getAllNodesDirectory())
                allNodesHelpDirs.add(new File(allNodesFolder));

            multipleNodesHelpDirs = new HashMap<String, File>();
            for (MultipleNodesDirectory multipleNodesFolder : topology.getForecasterHelperDirectories().getMultipleNodesDirectory())
                multipleNodesHelpDirs.put(multipleNodesFolder.getNodeIdPrefix(), new File(multipleNodesFolder.getContent()));

        } else {
            // In this fallback only selected-node roots are set; an unset property yields an empty
            // list and therefore no documents.
            File infoDir = GlobalProperties.getFile(INFORMATION_FOLDER);
            selectedNodeHelpDirs = new ArrayList<File>();
            if (infoDir != null)
                selectedNodeHelpDirs.add(infoDir);
        }
    }

    /**
     * Brings the first ForecasterAidDocumentPanel docked at the DOCUMENT location to the front;
     * does nothing without docking displays or such a panel.
     */
    private static void showForecasterAidDocumentPanel() {
        Displays dockingDisplays = FewsInstance.getDockingDisplays();
        if (dockingDisplays != null) {
            Component[] plotPanels = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
            for (Component panel : plotPanels) {
                if (panel instanceof ForecasterAidDocumentPanel) {
                    dockingDisplays.showComponent(panel);
                    return;
                }
            }
        }
    }

    /**
     * Returns the selected item only while its file still exists on disk, so callers never act on
     * a deleted document.
     */
    private ForecasterHelperFile getFile() {
        ForecasterHelperFile helperFile = itemsList.getSelectedValue();
        if (helperFile == null)
            return null;
        if (helperFile.getFile().exists())
            return helperFile;
        return null;
    }

    /**
     * Returns null when there is no segment selection or nothing is selected in it.
     */
    private static SegmentNode getSelectedNode(FewsEnvironment environment) {
        SegmentSelection selection = environment.getSegmentSelection();
        SegmentNode selectedSegment = null;
        if (selection != null && selection.getSelectedSegment() != null)
            selectedSegment = selection.getSelectedSegment();
        return selectedSegment;
    }

    /**
     * Creates itemsList and fills it at once, so later callers of reinitItemsList always find the
     * list present.
     */
    private void addContent(SegmentNode selectedSegment) {
        this.setLayout(new BorderLayout());
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        JButton button = new JButton();
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openFileChooser();
            }
        };
        initButton(button, "Manage Files",
                new ImageIcon(getClass().getResource("/nl/ixvodex/fews/util/swing/icons/disk_blue.png")), listener);
        bar.add(button);
        add(bar, BorderLayout.NORTH);
        itemsList = new JList<ForecasterHelperFile>();
        itemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        reinitItemsList(selectedSegment, true);
        JScrollPane scrollPane = new JScrollPane(itemsList);
        this.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * The same 30 by 30 size is applied as minimum, preferred and maximum, so the toolbar button
     * does not stretch.
     */
    private final static Dimension BUTTON_DIMENSION = new Dimension(30, 30);

    private static void initButton(AbstractButton button, String toolTip, Icon icon, ActionListener listener) {
        button.setMaximumSize(BUTTON_DIMENSION);
        button.setMinimumSize(BUTTON_DIMENSION);
        button.setPreferredSize(BUTTON_DIMENSION);
        button.addActionListener(new ActionListenerDecorator(listener));
        button.setToolTipText(toolTip);
        button.setIcon(icon);
    }

    /**
     * Does nothing without an existing selected document, since the chooser opens in that
     * document's parent directory.
     */
    private void openFileChooser() {
        ForecasterHelperFile selectedFile = getFile();
        if (selectedFile == null)
            return;
        File fileDir = selectedFile.getFile().getParentFile();
        JFileChooser fileChooser = new FastFileChooser(fileDir);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setControlButtonsAreShown(false);
        fileChooser.setVisible(true);
    }

    /**
     * Files are collected into one map keyed by relative path, and HashMap.put replaces, so a
     * later source wins on a duplicate key. The order is: node roots, all-node roots, prefix
     * directories, then the group node's directories. So a group node's a.pdf replaces the node's
     * own a.pdf. A null segment returns null, which reinitItemsList shows as an empty, disabled
     * list.
     */
    private ForecasterHelperFile[] getItems(SegmentNode selectedSegment) {
        if (selectedSegment == null)
            return null;

        HashMap<String, File> files = new HashMap<String, File>();

        addSelectedNodeDirectories(files, selectedNodeHelpDirs, selectedSegment);

        addAllNodesDirectories(files, allNodesHelpDirs);

        addMultipleNodesDirectories(files, multipleNodesHelpDirs, selectedSegment);

        // Group node files are added only when the segment belongs to a group.
        if (selectedSegment.getGroupNode() != SegmentNode.NONE) {
            addSelectedNodeDirectories(files, selectedNodeHelpDirs, selectedSegment.getGroupNode());
            addMultipleNodesDirectories(files, multipleNodesHelpDirs, selectedSegment.getGroupNode());
        }

        return ForecasterHelperFile.toForecasterHelperFileArray(files);
    }

    private static void addMultipleNodesDirectories(HashMap<String, File> files, HashMap<String, File> multipleNodesDirs, SegmentNode selectedNode) {
        if (multipleNodesDirs == null)
            return;
        for (Map.Entry<String, File> directory : multipleNodesDirs.entrySet()) {
            String nodeIdPrefix = directory.getKey();
            // The prefix match is case-sensitive: prefix H_ matches node id H_123 but not h_123.
            if (selectedNode.getNode().getId().startsWith(nodeIdPrefix))
                addForecasterFiles(files, directory.getValue(), null);
        }
    }

    private static void addAllNodesDirectories(HashMap<String, File> files, ArrayList<File> dirs) {
        for (File dir : dirs)
            addForecasterFiles(files, dir, null);
    }

    private static void addSelectedNodeDirectories(HashMap<String, File> files, ArrayList<File> dirs, SegmentNode segmentNode) {
        for (File dir : dirs)
            addForecasterFiles(files, new File(dir, segmentNode.getNode().getId()), null);
    }

    /**
     * Recursively adds the files under a directory; folderKey is the path prefix relative to the
     * top directory and is null at the top. For example, a top directory holding a.pdf and
     * maps/b.png yields the keys a.pdf and maps/b.png.
     */
    private static void addForecasterFiles(HashMap<String, File> files, File directory, String folderKey) {
        if (directory.exists() && directory.isDirectory()) {
            File[] dirFiles = directory.listFiles();
            assert dirFiles != null;
            for (File dirFile : dirFiles) {
                String key = folderKey == null ? dirFile.getName() : folderKey + "/" + dirFile.getName();
                if (dirFile.isDirectory())
                    addForecasterFiles(files, dirFile, key);
                else if (!dirFile.getName().endsWith(".partial") && !dirFile.getName().endsWith(".css"))
                    files.put(key, dirFile);

            }
        } else if (ForecasterAidSelectionPanel.log.isDebugEnabled())
            ForecasterAidSelectionPanel.log.debug("Invalid forecaster help directory: " + directory.getAbsolutePath());
    }


    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        this.setVisible(true);
    }

    /**
     * Clearing watcherDirs makes the next addDirectoryChangedListener call rebuild the watcher
     * instead of matching the old set.
     */
    public void dispose() {
        if (directoryListener != null)
            directoryListener.cancel();

        if (watchService != null) {
            try {
                watchService.close();
            } catch (IOException e) {
                ForecasterAidSelectionPanel.log.error("Failed to close a file watch service: " + e.getMessage());
            }
        }
        watcherDirs = null;
        alive = false;
    }

    /**
     * selectedSegment must be non-null, since its node id is read directly; the previously chosen
     * document is carried over to the new segment where possible.
     */
    public void setSegment(final SegmentNode selectedSegment) {
        selectedNode = selectedSegment;
        reinitItemsList(selectedSegment, true);
        if (preSelectedItem != null && lastSelectedSegmentId != null) {
            // Only the upper-cased previous id is replaced, case-sensitively. With previous id abc
            // and new id def, /help/ABC/ABC.pdf becomes /help/DEF/DEF.pdf, but /help/abc/x.pdf
            // stays unchanged; the key is rewritten the same way.
            String newPath1 = preSelectedItem.getFile().getPath().replace(lastSelectedSegmentId.toUpperCase(),
                    selectedSegment.getNode().getId().toUpperCase());
            String newKey = preSelectedItem.getKey().replace(lastSelectedSegmentId.toUpperCase(),
                    selectedSegment.getNode().getId().toUpperCase());
            String newPath2 = newPath1.replace(lastSelectedSegmentId.toUpperCase(),
                    selectedSegment.getNode().getId().toUpperCase());
            preSelectedItem = new ForecasterHelperFile(newKey, new File(newPath2));
        } else {
            // Without a previous choice, the item whose base name equals the node id, ignoring
            // case, is picked (for example X1.pdf for node x1); the last such item in list order
            // wins.
            for (int i = 0; i < itemsList.getModel().getSize(); i++) {
                ForecasterHelperFile item = itemsList.getModel().getElementAt(i);
                if (FileUtils.getNameWithoutExt(item.getFile().getName()).equalsIgnoreCase(selectedSegment.getNode().getId())) {
                    preSelectedItem = item;
                }
            }
        }
        lastSelectedSegmentId = selectedSegment.getNode().getId();
        // Selecting fires the list listener, which publishes the document and may raise the
        // document panel.
        itemsList.setSelectedValue(preSelectedItem, true);
        // Re-registers the watcher for the new node's subdirectories.
        addDirectoryChangedListener();
    }

    /**
     * setListData replaces the model and its selection, so the selected item is read first and
     * re-applied by value; equals compares file and key, so it is restored only when the same
     * entry is still listed.
     */
    private void reinitItemsList(SegmentNode selectedSegment, boolean ensureSelectionIsVisible) {
        ForecasterHelperFile[] items = getItems(selectedSegment);
        if (items == null) {
            itemsList.setListData(ForecasterHelperFile.clasz.emptyArray());
            itemsList.setEnabled(false);
        } else {
            int selectedIndex = itemsList.getSelectedIndex();
            ForecasterHelperFile selectedItem = null;
            if (selectedIndex > -1)
                selectedItem = itemsList.getModel().getElementAt(selectedIndex);
            itemsList.setListData(items);
            itemsList.setEnabled(true);
            if (selectedIndex > -1)
                itemsList.setSelectedValue(selectedItem, ensureSelectionIsVisible);
        }
    }

    /**
     * Returns the index of the first item whose lower-cased absolute path contains the lower-cased
     * aid id, or -1 if none does; for example, climatology matches /help/X1/Climatology.pdf.
     */
    private int getItemIndex(ForecasterAidType plot) {
        ListModel model = itemsList.getModel();
        int size = model.getSize();
        for (int i = 0; i < size; i++) {
            ForecasterHelperFile file = (ForecasterHelperFile) model.getElementAt(i);
            String toFind = plot.getId().toLowerCase();
            assert file.getFile() != null;
            if (file.getFile().getAbsolutePath().toLowerCase().contains(toFind))
                return i;
        }
        return -1;
    }

    public void setForecastAid(ForecasterAidType plot) {
        int index = getItemIndex(plot);
        if (index > -1) {
            // Clearing preSelectedItem and the selection first makes the next selection count as a
            // change, so the listener raises the document panel even for the same item.
            preSelectedItem = null;
            itemsList.clearSelection();
            itemsList.setSelectedIndex(index);
        }
    }
    /**
     * Acts only when a document attribute is configured and exactly one location is selected; the
     * attribute text must equal a listed file name exactly, and the first such item is selected.
     */
    public void setFewsExplorerSelection(FewsExplorerSelection selection) {
        if (explorerLocationDocumentAttributeDef == AttributeDef.NONE)
            return;

        Locations locations = selection.getLocations();
        if (locations.size() != 1)
            return;

        String fileName = locations.getFirst().getAttributes(Long.MIN_VALUE).getText(TaskRunDescriptor.NONE, explorerLocationDocumentAttributeDef);
        if (fileName == null)
            return;

        ListModel model = itemsList.getModel();
        boolean documentFound = false;
        for (int i = 0; i < model.getSize(); i++) {
            ForecasterHelperFile helperFile = (ForecasterHelperFile)model.getElementAt(i);
            if (helperFile.getFile().getName().equals(fileName)) {
                documentFound = true;
                itemsList.setSelectedValue(helperFile, true);
                break;
            }
        }

        // A missing document is logged only when the list has entries, so an empty list stays
        // quiet.
        if (!documentFound && log.isDebugEnabled() && model.getSize() > 0)
            log.debug("Unable to find document " + fileName + " in current document list.");
    }


    /**
     * Must be called before run to take effect, because run reads the file through
     * initConfiguration.
     */
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }

    private void initConfiguration(FewsEnvironment environment) throws DataStoreException {
        if (configFile == null)
            return;

        ForecasterAidSelectionPanelComplexType config = configFile.unmarshal(ForecasterAidSelectionPanelComplexType.class);

        // An id absent from the region's attribute definitions keeps the NONE default, which
        // disables explorer-driven selection.
        String attributeId = config.getExplorerLocationDocumentAttributeId();
        //noinspection ConstantConditions
        AttributeDef attributeDef = environment.getRegionConfig().getAttributeDefs().get(attributeId);
        if (attributeDef != null)
            explorerLocationDocumentAttributeDef = attributeDef;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        // Only repaints; the time zone itself is not stored.
        repaint();
    }
}
