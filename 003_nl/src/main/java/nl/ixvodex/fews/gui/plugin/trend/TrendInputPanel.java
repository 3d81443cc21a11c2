/*
 * Swing panel that shows the trend groups as a tree and an hour field for the catchment response
 * time. initialize() fills the field and builds a new tree from the top-level groups, with their
 * subgroups nested under them. Selecting tree nodes marks those groups and all their descendant
 * groups as selected in the shared TrendGroups, then hands the merged parameter/location/module
 * list to the environment; editing the hour field asks the environment to recalculate. A flag
 * suppresses both callbacks while initialize() is changing the controls.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.NumberField;

public class TrendInputPanel extends JPanel {
    public static final ImageIcon TREEVIEW_CLOSED = IconUtils.getIcon(FewsIcons.class, "icons", "tree/treeviewclosed.gif");
    public static final ImageIcon TREEVIEW_OPEN = IconUtils.getIcon(FewsIcons.class, "icons", "tree/treeviewopen.gif");
    public static final ImageIcon TREEVIEW_LEAF = IconUtils.getIcon(FewsIcons.class, "icons", "tree/treeviewleaf.gif");
    private JScrollPane scrollPane = new JScrollPane();
    private JTree trendSetList = null;
    private NumberField periodField = null;

    private TrendEnvironment environment;
    private TrendGroups trendGroups = null;
    /**
     * Set while initialize() updates the field and tree, so the resulting events do not reach the
     * environment.
     */
    private boolean disableEvents = false;

    public TrendInputPanel(TrendEnvironment environment) {
        if (environment == null)
                throw new IllegalArgumentException("Argument 'environment' is null !");
        this.environment = environment;

        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setBorder(FewsDialogUtil.getTitledRaisedBorder(""));

        scrollPane.setAutoscrolls(true);
        scrollPane.setBorder(null);

        add(scrollPane, BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setMinimumSize(new Dimension(1, 100));
        bottomPanel.setMaximumSize(new Dimension(1, 100));
        bottomPanel.setPreferredSize(new Dimension(1, 100));
        JLabel periodLabel = new JLabel("Responding time of catchments (hours):");

        periodField = new NumberField(1, 1, 2400, 1);
        periodField.setMinimumSize(new Dimension(80, 23));
        periodField.setMaximumSize(new Dimension(80, 23));
        periodField.setPreferredSize(new Dimension(80, 23));

        bottomPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 4, 3, 4);
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        bottomPanel.add(periodLabel, c);
        c.gridx = 0;
        c.gridy = 1;
        bottomPanel.add(periodField, c);

        add(bottomPanel, BorderLayout.SOUTH);

        JFormattedTextField formattedTextField = periodField.getTextField();
        // Listening to the "value" property means the environment is told only when the formatted
        // field commits a new value, not on every keystroke.
        formattedTextField.addPropertyChangeListener("value", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (!disableEvents) {
                    environment.recalculate();
                }
            }
        }
        );
    }

    public long getPeriodLength()
    {
        // Converts the field's hours to milliseconds at 3,600,000 per hour; for example 24 hours
        // gives 86,400,000.
        return 3600000L * periodField.getIntNumber();
    }

    public void initialize(long periodLength, TrendGroups trendGroups) {
        // Raised before the argument check, then cleared at the end once the controls are built.
        disableEvents = true;

        if (trendGroups == null)
            throw new IllegalArgumentException("Argument 'trendGroups' is null.");

        this.trendGroups = trendGroups;
        // Integer division truncates, so 5,400,000 ms (1.5 hours) shows as 1 hour.
        int numHours = (int)(periodLength / 3600000L);
        periodField.setValue(new Integer(numHours));
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("TrendSets");
        for (Iterator i = this.trendGroups.iterator(); i.hasNext();) {
            TrendGroup group = (TrendGroup)i.next();
            // Subgroups are skipped here because createGroupNode nests them under their parents;
            // this relies on validate() having set the subgroup flags.
            if (!group.getIsSubGroup()) {
                MutableTreeNode node = createGroupNode(group);
                if (node != null)
                    rootNode.add(node);
            }
        }
        // A fresh JTree is built on every call, so any earlier selection is lost.
        initTree(rootNode);
        disableEvents = false;
    }

    private void initTree(DefaultMutableTreeNode rootNode) {
        trendSetList = new JTree(rootNode);
        DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer();
        treeRenderer.setLeafIcon(TREEVIEW_LEAF);
        treeRenderer.setOpenIcon(TREEVIEW_OPEN);
        treeRenderer.setClosedIcon(TREEVIEW_CLOSED);
        trendSetList.setCellRenderer(treeRenderer);
        trendSetList.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                trendSetListValueChanged(e);
            }
        }
        );
        trendSetList.setRootVisible(false);
        trendSetList.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));
        // Adding to the viewport replaces whatever view it showed before, so a second initialize()
        // swaps in the new tree.
        scrollPane.getViewport().add(trendSetList);
    }

    /**
     * Recurses through subgroup ids; a subgroup listed by several parents gets its own node under
     * each of them.
     */
    private MutableTreeNode createGroupNode(TrendGroup group) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(group, true);
        for (Iterator i = group.subGroupIterator(); i.hasNext();) {
            String id = (String)i.next();
            TrendGroup subGroup = (TrendGroup)trendGroups.get(id);
            MutableTreeNode subnode = createGroupNode(subGroup);
            if (subnode != null)
                node.add(subnode);
        }
        return node;
    }

    /**
     * Runs for every selection change, including clearing it, and rebuilds the selection flags
     * from the whole current selection instead of applying the change alone.
     */
    private void trendSetListValueChanged(TreeSelectionEvent e) {
        assert(e != null);

        if (disableEvents) return;

        // Clearing every flag first means groups that were deselected in the tree stop
        // contributing modules.
        trendGroups.deselectAll();

        TreePath[] treePaths = trendSetList.getSelectionPaths();
        if (treePaths != null) {
            for (int i = 0; i < treePaths.length; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePaths[i].getLastPathComponent();
                TrendGroup group = (TrendGroup)node.getUserObject();
                group.setSelected(true);
                // Selecting a parent node also selects every group below it, even when those child
                // nodes are not selected in the tree.
                setSelectedSubGroups(group);
            }
        }

        // Duplicates shared by several selected groups are merged by TrendGroups before the list
        // is handed on.
        ArrayList<ParameterLocationModule> selectedParLocsMods = trendGroups.getSelectedParameterLocationModule();
        environment.displayParametersLocationsData(selectedParLocsMods);
    }

    /**
     * Descends through the subgroup ids recorded in the groups, using the same lookup as the tree
     * builder.
     */
    private void setSelectedSubGroups(TrendGroup group) {
        for (Iterator i = group.subGroupIterator(); i.hasNext();) {
            String id = (String)i.next();
            TrendGroup subGroup = (TrendGroup)trendGroups.get(id);
            subGroup.setSelected(true);
            setSelectedSubGroups(subGroup);
        }
    }

    public String[] getSelectedGroupNames() {
    ArrayList list = new ArrayList();
    // trendSetList only exists after initialize(); the names follow the tree's selection paths,
    // not the descendant groups that were marked selected.
    TreePath[] treePaths = trendSetList.getSelectionPaths();
    if (treePaths != null) {
        for (int i = 0; i < treePaths.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePaths[i].getLastPathComponent();
            TrendGroup group = (TrendGroup)node.getUserObject();
            list.add(group.getName());
        }
    }
    return (String[])list.toArray(new String[list.size()]);
    }
}
