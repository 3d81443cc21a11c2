/*
 * Lists the files stored for the selected segment and passes the chosen one to the document
 * consumers through the launcher. The files live in a per-segment subfolder, named by segment id,
 * under the directory from the INFORMATION_PANEL_FOLDER property. run reads the current segment,
 * builds the list and adds listeners. A settled selection change sends the file, or null, to the
 * consumers and brings the document panel forward when a new name is picked; a mouse click always
 * brings it forward. setSegment reloads the list and tries to keep the equivalent file selected,
 * while setForecastAid selects a file by aid id.
 */
package nl.ixvodex.fews.gui.plugin.information;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.ForecasterAidSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.util.GlobalProperties;

import org.apache.log4j.Logger;

/**
 * This Panel is responsible for giving an overview of stored ForecastAidDocuments.
 * <p/>
 * Displayed content of this Panel depends on the selected segment.
 *
 * @see ForecasterAidDocumentPanel
 */
public class ForecasterAidSelectionPanel extends JPanel
        implements FewsExplorerPlugin, SegmentSelectionConsumer, ForecasterAidSelectionConsumer {

    private boolean alive = false;
    private static final String INFORMATION_FOLDER = "INFORMATION_PANEL_FOLDER";
    private static final Logger log = Logger.getLogger(ForecasterAidSelectionPanel.class.getName());
    /**
     * Read once when the panel is constructed; each segment's folder is a child of it named by the
     * segment's node id.
     */
    private final File informationDir = GlobalProperties.getFile(INFORMATION_FOLDER);
    /**
     * Created in addContent, which run calls, so the other methods need run to have been called
     * first.
     */
    private JList itemsList = null;
    /**
     * Name of the file that last brought the document panel forward; picking the same name again
     * does not bring it forward a second time.
     */
    private String lastSelectedItem = null;
    /**
     * Used by setSegment to rewrite the remembered file name for the new segment.
     */
    private String lastSelectedSegmentId = null;

    /**
     * {@inheritDoc}
     */
    public void run(final FewsEnvironment environment, final String arguments) {

        final SegmentNode selectedNode = getSelectedNode(environment);
        lastSelectedSegmentId = selectedNode != null ? selectedNode.getNode().getId() : null;

        addContent(selectedNode);

        final ListSelectionListener selectionListener = new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                // Events fired while the selection is still being dragged are skipped, so
                // consumers see only the settled choice.
                if (e.getValueIsAdjusting())
                    return;

                final File file = getFile(environment);
                if (file != null && !file.getName().equals(lastSelectedItem)) {
                    lastSelectedItem = file.getName();
                    showForecasterAidDocumentPanel();
                }
                // Consumers are told on every settled change, even when the name is unchanged or
                // nothing is selected and the file is null.
                FewsInstance.getLauncher().updateSelectedForecastedAidDocumentConsumers(file);
            }
        };
        itemsList.addListSelectionListener(selectionListener);
        // A click brings the document panel forward even when the selection did not change and so
        // fired no event.
        itemsList.addMouseListener(new MouseListener() {
            public void mouseClicked(final MouseEvent e) {
                showForecasterAidDocumentPanel();
            }

            public void mousePressed(final MouseEvent e) {
            }

            public void mouseReleased(final MouseEvent e) {

            }

            public void mouseEntered(final MouseEvent e) {
            }

            public void mouseExited(final MouseEvent e) {
            }
        });
        alive = true;
    }

    /**
     * Shows the first ForecasterAidDocumentPanel docked at DOCUMENT; does nothing when there are
     * no docking displays or no such panel.
     */
    private void showForecasterAidDocumentPanel() {
        final Displays displays = FewsInstance.getDockingDisplays();
        if (displays != null) {
            final List<Component> list = displays.getDisplays(DockLocation.DOCUMENT);
            for (Component component : list) {
                if (component instanceof ForecasterAidDocumentPanel) {
                    displays.showComponent(component);
                    return;
                }
            }
        }
    }

    private File getFile(FewsEnvironment environment) {
        final String selectedFile = (String) itemsList.getSelectedValue();
        if (selectedFile == null) {
            return null;
        }
        // The segment is read from the environment again at selection time, so the path follows
        // the current segment.
        return new File(getSegmentDirectory(getSelectedNode(environment)), selectedFile);
    }

    /**
     * Returns null when there is no selection object or no segment is selected.
     */
    private SegmentNode getSelectedNode(final FewsEnvironment environment) {
        final SegmentSelection segmentSelection = environment.getSegmentSelection();
        SegmentNode selectedNode = null;
        if (segmentSelection != null && segmentSelection.getSelectedSegment() != null)
            selectedNode = segmentSelection.getSelectedSegment();
        return selectedNode;
    }

    private File getSegmentDirectory(final SegmentNode selectedNode) {
        return selectedNode != null ? new File(informationDir, selectedNode.getNode().getId()) : null;
    }


    private void addContent(final SegmentNode segmentNode) {

        itemsList = new JList();
        itemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        reinitItemsList(segmentNode);

        final JScrollPane jScrollPane = new JScrollPane(itemsList);
        setLayout(new BorderLayout());
        add(jScrollPane, BorderLayout.CENTER);
    }

    /**
     * Returns the names of all entries in the segment folder in listing order, or null when the
     * segment is null or its folder is missing; for id "ABC" the folder is informationDir/ABC.
     */
    private String[] getItems(final SegmentNode segmentNode) {
        if (segmentNode == null)
            return null;
        final File segmentInformationDirectory = new File(informationDir, segmentNode.getNode().getId());
        if (segmentInformationDirectory.exists() && segmentInformationDirectory.isDirectory()) {
            final File[] listFiles = segmentInformationDirectory.listFiles();
            final String[] items = new String[listFiles.length];
            for (int i = 0; i < listFiles.length; i++) {
                final String nameOfItem = listFiles[i].getName();
                items[i] = nameOfItem;
            }
            return items;
        } else {
            log.debug("Information directory for node " + segmentNode.getNode().getId() + "does not exist!");
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAlive() {
        return alive;
    }

    /**
     * {@inheritDoc}
     */
    public void toFront() {
        setVisible(true);
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        alive = false;
    }

    /**
     * {@inheritDoc}
     */
    public void setSegment(final SegmentNode segmentNode) {

        // Occurrences of the old id in all upper or all lower case are replaced with the new id.
        // For example, "ABC_climatology.pdf" with the id changing from "abc" to "xyz" becomes
        // "XYZ_climatology.pdf", and mixed-case occurrences are left as they are.
        lastSelectedItem = lastSelectedItem != null ? lastSelectedItem.replace(lastSelectedSegmentId.toUpperCase(), segmentNode.getNode().getId().toUpperCase()) : null;
        lastSelectedItem = lastSelectedItem != null ? lastSelectedItem.replace(lastSelectedSegmentId.toLowerCase(), segmentNode.getNode().getId().toLowerCase()) : null;
        lastSelectedSegmentId = segmentNode.getNode().getId();
        lastSelectedSegmentId = segmentNode.getNode().getId();

        reinitItemsList(segmentNode);
        // Replacing the list data clears the selection, so when the rewritten name is not in the
        // new list nothing stays selected.
        itemsList.setSelectedValue(lastSelectedItem, true);
    }

    private void reinitItemsList(final SegmentNode segmentNode) {
        final String[] items = getItems(segmentNode);
        if (items == null) {
            // A segment without files shows one blank entry in a disabled list, so nothing can be
            // chosen.
            itemsList.setListData(new String[]{""});
            itemsList.setEnabled(false);
        } else {
            itemsList.setListData(items);
            itemsList.setEnabled(true);
        }
    }

    /**
     * The match is a case-insensitive substring search and the first match wins:
     * "ABC_Climatology.pdf" matches the id "climatology". Returns -1 when no name matches.
     */
    private int getItemIndex(final ForecasterAidType aidType) {
        final ListModel listModel = itemsList.getModel();
        final int n = listModel.getSize();
        for (int i = 0; i < n; i++) {
            final String fileName = (String) listModel.getElementAt(i);
            final String searchedString = aidType.getId().toLowerCase();
            if (fileName.toLowerCase().indexOf(searchedString) >= 0)
                return i;
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    public void setForecastAid(final ForecasterAidType aidType) {
        final int itemIndex = getItemIndex(aidType);
        if (itemIndex > -1) {
            // Clearing the remembered name makes the selection listener bring the document panel
            // forward even when the same file is chosen again. The intermediate clearSelection
            // also sends null to the consumers.
            lastSelectedItem = null;
            itemsList.clearSelection();
            itemsList.setSelectedIndex(itemIndex);
        }
    }
}
