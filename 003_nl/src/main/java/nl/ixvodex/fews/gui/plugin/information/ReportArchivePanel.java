/*
 * Shows a directory's HTML reports as a tree and opens the one the user picks. run builds an empty
 * tree with a hidden root and marks the plug-in alive. updateContent throws away the current tree,
 * builds a fresh one with its root shown, and fills it recursively from the given directory.
 * Picking a file node opens it in the system browser when its extension is html or shtml, and
 * otherwise passes the file to the launcher's forecaster-aid document consumers.
 */
package nl.ixvodex.fews.gui.plugin.information;

import java.awt.BorderLayout;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.ForecasterAidSelectedForecastsConsumer;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.SmallMutableTreeNode;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportArchivePanel extends JPanel implements FewsExplorerPlugin, ForecasterAidSelectedForecastsConsumer {
    /**
     * Set by run and cleared by dispose; isAlive reports it to the explorer.
     */
    private boolean alive = false;
    private static final Logger log = LogManager.getLogger();
    private JTree selectionTree = null;
    private DefaultTreeModel treeModel = null;
    private DefaultMutableTreeNode rootNode = null;
    private SimpleDateFormat format = null;

    /**
     * Wraps each file so the tree shows only its name, while the selection listener still gets the
     * full File.
     */
    private class FileWrapper {
        File file;

        private FileWrapper(File file) {
            this.file = file;
        }

        @Override
        public String toString() {
            return file.getName();
        }
    }

    public void run(FewsEnvironment environment, String configFileKey) {
        format = environment.getDateFormat();
        createTree();
        alive = true;
    }

    /**
     * Each call replaces rootNode, treeModel and selectionTree and adds a new scroll pane, so the
     * panel must be emptied first, as updateContent does.
     */
    private void createTree() {
        String rootNodeName = Messages.get("ReportArchivePanel.rootNodeName");
        rootNode = new SmallMutableTreeNode(rootNodeName);
        treeModel = new DefaultTreeModel(rootNode);
        selectionTree = new JTree(treeModel);
        selectionTree.setShowsRootHandles(true);
        selectionTree.setRootVisible(false);
        JScrollPane scrollPane = new JScrollPane(selectionTree);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

        selectionTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent event) {
                TreePath selectionPath = selectionTree.getSelectionPath();
                // The selection can be cleared, and then there is no path.
                if (selectionPath == null) return;
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
                Object userObject = node.getUserObject();
                // The root node holds a plain String, so selecting it does nothing.
                if (userObject instanceof FileWrapper) {
                    FileWrapper fileWrapper = (FileWrapper) userObject;
                    if (fileWrapper.file.isDirectory()) {
                        return;
                    }
                    String fileExt = FileUtils.getFileExt(fileWrapper.file);
                    if (TextUtils.equals(fileExt, "html") || TextUtils.equals(fileExt, "shtml")) {
                        SwingUtils.browse(fileWrapper.file.toURI());
                    } else {
                        FewsInstance.getLauncher().updateSelectedForecastedAidDocumentConsumers(fileWrapper.file);
                    }
                }
            }
        });

    }

    public void updateContent(File dir) {
        // Removes the old scroll pane; without this createTree would stack a second tree beside
        // the first.
        this.removeAll();
        createTree();
        selectionTree.setRootVisible(true);
        this.repaint();
        addNodes(dir.listFiles(), rootNode);
    }

    private void addNodes(File[] files, DefaultMutableTreeNode parent) {
        // listFiles() returns null for unreadable directories or non-directories
        if (files == null) return;
        for (File file : files) {
            SmallMutableTreeNode node = new SmallMutableTreeNode(new FileWrapper(file));
            // Only names ending in "html" (which also matches "shtml") and directories get a node,
            // so a directory appears even when nothing under it matches.
            if (file.getName().endsWith("html") || file.isDirectory()) {
                treeModel.insertNodeInto(node, parent, parent.getChildCount());
            }
            if (file.isDirectory()) {
                // The recursion adds children to the directory's node through the model, so the
                // tree is told about each insert.
                addNodes(file.listFiles(), node);
            }
        }
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        setVisible(true);
    }

    public void dispose() {
        alive = false;
    }
}
