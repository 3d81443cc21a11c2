/*
 * Shows one check box per threshold group in a tree and keeps the ticked groups in
 * selectedThresholdGroupsList. It also stores the ticked ids and the state of a "hide
 * non-applicable" check box in user settings under "TSD". The constructor starts from the stored
 * ids, or from the default groups' ids when none are stored, and builds the tree. Every tick
 * change copies the ticked nodes into the list and then calls the caller's ActionListener, so the
 * caller can read getSelectedThresholdGroupsList. The hide check box and
 * setApplicableThresholdGroups both rebuild the tree from the current list. dispose writes the
 * state back.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableThresholdGroupList;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

public class SelectedThresholdGroupsDialog extends JDisposableDialog
{
    private final CheckBoxGroupTreeNode rootNode;
    private final ThresholdGroups thresholdGroups;
    /**
     * Not final because setApplicableThresholdGroups replaces it; the hide check box listener
     * reads this field rather than the constructor argument, so it sees the latest list.
     */
    private ThresholdGroupList applicableThresholdGroups;
    private final JCheckBoxTree tree = new JCheckBoxTree(null);
    private final JCheckBox hideNonApplicableCheckBox;
    /**
     * Ticked groups in tree order. It is filled from the stored ids at construction, rebuilt from
     * the tree nodes on every tick change, and used to restore ticks whenever the tree is rebuilt.
     */
    private final List<ThresholdGroup> selectedThresholdGroupsList = new ArrayList<ThresholdGroup>();
    /**
     * A node gets the "(Default)" label only when this list holds exactly one group and that
     * group's id matches the node's group.
     */
    private final ThresholdGroupList defaultThresholdGroupList;

    /**
     * Both keys are stored under the "TSD" settings category; dispose writes them and the
     * constructor reads them.
     */
    public static final String HIDE_NON_APPLICABLE_THRESHOLD_GROUPS = "hideNonApplicableThresholdGroups";
    public static final String SELECTED_THRESHOLD_GROUPS = "selectedThresholdGroups";

    public SelectedThresholdGroupsDialog(final Frame parent, final String title, final ThresholdGroups thresholdGroups, final ThresholdGroupList applicableThresholdGroups, ThresholdGroupList defaultThresholdGroups, final ActionListener actionListener)
    {
        super(parent, title);

        this.thresholdGroups = thresholdGroups;
        this.applicableThresholdGroups = applicableThresholdGroups;
        this.defaultThresholdGroupList = defaultThresholdGroups;

        setIconImages(FewsIcons.getFewsIcons());

        rootNode = new CheckBoxGroupTreeNode(Messages.get("SelectedThresholdGroups.DeSelectAll"));
        // Must run after the fields above are assigned, because initCheckBoxTree reads
        // defaultThresholdGroupList.
        final String[] initiallySelectedThresholdGroups = getInitiallySelectedThresholdGroups(defaultThresholdGroups);
        final boolean hideNonApplicableThresholdGroups = UserSettings.getBoolean(
                "TSD", HIDE_NON_APPLICABLE_THRESHOLD_GROUPS, false);
        initCheckBoxTree(thresholdGroups, initiallySelectedThresholdGroups);

        tree.setModel(new DefaultTreeModel(rootNode));

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        hideNonApplicableCheckBox = MnemonicUtils.createCheckBox(
                Messages.get("SelectedThresholdGroups.hideNonApplicable"), hideNonApplicableThresholdGroups);
        // The qualified SelectedThresholdGroupsDialog.this is needed because the constructor
        // parameter has the same name as the field and would otherwise pin the list passed at
        // construction.
        hideNonApplicableCheckBox.addActionListener(e -> updateCheckBoxTree(thresholdGroups, SelectedThresholdGroupsDialog.this.applicableThresholdGroups, selectedThresholdGroupsList, hideNonApplicableCheckBox.isSelected()));
        panel.add(hideNonApplicableCheckBox, BorderLayout.NORTH);

        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(tree);
        panel.add(scrollPane, BorderLayout.CENTER);

        add(panel);
        // Fires on each tick change in the tree.
        tree.addSelectionListener(e -> checkBoxTreeSelectionListener(actionListener));
        pack();
    }

    /**
     * Refreshes the list before notifying, so a listener that calls getSelectedThresholdGroupsList
     * sees the new ticks. The event passed is null, so the listener must not use it.
     */
    private void checkBoxTreeSelectionListener(final ActionListener actionListener)
    {
        updateSelectedThresholdGroupsList();
        actionListener.actionPerformed(null);
    }

    /**
     * Adds every group as an enabled node, ticked when its id is among the initial ids. For
     * example, the ids {"A","C"} with groups A, B, C tick A and C and put both in
     * selectedThresholdGroupsList, in group order.
     */
    private void initCheckBoxTree(final ThresholdGroups thresholdGroups, final String[] initiallySelectedThresholdGroups)
    {
        for (int i = 0, gSize = thresholdGroups.size(); i < gSize; i++)
        {
            final ThresholdGroup thresholdGroup = thresholdGroups.get(i);
            final boolean selected = StringArrayUtils.contains(initiallySelectedThresholdGroups, thresholdGroup.getId());
            if (selected)
            {
                selectedThresholdGroupsList.add(thresholdGroup);
            }

            // With two or more default groups, no node is marked default.
            final boolean isDefault = defaultThresholdGroupList.size() == 1 && TextUtils.equals(defaultThresholdGroupList.get(0).getId(), thresholdGroup.getId());
            final CheckBoxTreeNode thresholdGroupTreeNode =
                new CheckBoxTreeNode(new ThresholdGroupNode(thresholdGroup, selected, true, isDefault), false);
            rootNode.add(thresholdGroupTreeNode);
        }
    }

    /**
     * Discards all nodes and recreates them from the full group list. Ticks come from
     * selectedThresholdGroups through contains, so they rely on ThresholdGroup equality. Each
     * node's enabled flag is its applicability. When hiding is on, non-applicable groups get no
     * node; when it is off, they appear disabled. The next tick change reads only the nodes that
     * exist, so a ticked group hidden here then leaves selectedThresholdGroupsList.
     */
    private void updateCheckBoxTree(final ThresholdGroups thresholdGroups, final ThresholdGroupList applicableThresholdGroups, final List<ThresholdGroup> selectedThresholdGroups, final boolean hideNonApplicableThresholdGroups)
    {
        rootNode.removeAllChildren();

        for (int i = 0, gSize = thresholdGroups.size(); i < gSize; i++)
        {
            final ThresholdGroup thresholdGroup = thresholdGroups.get(i);
            final boolean selected = selectedThresholdGroups.contains(thresholdGroup);
            final boolean applicable = applicableThresholdGroups.contains(thresholdGroup);

            if (applicable || !hideNonApplicableThresholdGroups)
            {
                final boolean isDefault = defaultThresholdGroupList.size() == 1 && TextUtils.equals(defaultThresholdGroupList.get(0).getId(), thresholdGroup.getId());
                final CheckBoxTreeNode thresholdGroupTreeNode = new CheckBoxTreeNode(new ThresholdGroupNode(thresholdGroup, selected, applicable, isDefault), false);
                rootNode.add(thresholdGroupTreeNode);
            }
        }
        // Setting a new model makes the tree show the rebuilt children.
        tree.setModel(new DefaultTreeModel(rootNode));
    }

    /**
     * Has three cases. If the setting exists but is empty, nothing is ticked, which keeps an
     * explicit empty choice. If it exists with a value, that value is split on ';', so "A;C" gives
     * {"A","C"}, matching the join in dispose. If it is absent, the ids of the default groups are
     * used.
     */
    private static String[] getInitiallySelectedThresholdGroups(ThresholdGroupList defaultThresholdGroups)
    {
        if (UserSettings.variableExists("TSD", SELECTED_THRESHOLD_GROUPS))
        {
            if (UserSettings.isEmptyValue("TSD", SELECTED_THRESHOLD_GROUPS))
            {
                return Clasz.strings.emptyArray();
            }
            else
            {
                return UserSettings.getString("TSD", SELECTED_THRESHOLD_GROUPS).split(";");
            }
        }
        else
        {
            final String[] result = new String[defaultThresholdGroups.size()];
            for (int i=0; i<result.length; i++)
            {
                result[i] = defaultThresholdGroups.get(i).getId();
            }
            return result;
        }
    }

    /**
     * Returns ThresholdGroup.NONE when no groups are configured or nothing is ticked. Otherwise it
     * returns an UnmodifiableThresholdGroupList built from the ticked groups in tree order.
     */
    public ThresholdGroupList getSelectedThresholdGroupsList()
    {
        if (thresholdGroups.isEmpty())
        {
            return ThresholdGroup.NONE;
        }
        if (selectedThresholdGroupsList.isEmpty())
        {
            return ThresholdGroup.NONE;
        }

        return new UnmodifiableThresholdGroupList(ThresholdGroup.clasz.newArrayFrom(selectedThresholdGroupsList));
    }

    /**
     * Rebuilds the list from the tree's current child nodes in order. Every child is expected to
     * carry a ThresholdGroupNode, which both tree builders guarantee.
     */
    public void updateSelectedThresholdGroupsList()
    {
        selectedThresholdGroupsList.clear();

        for (int i = 0, nrChildren = rootNode.getChildCount(); i < nrChildren; i++)
        {
            final CheckBoxTreeNode checkBoxTreeNode = (CheckBoxTreeNode)rootNode.getChildAt(i);
            final ThresholdGroupNode thresholdGroupNode = (ThresholdGroupNode)checkBoxTreeNode.getUserObject();

            if (thresholdGroupNode.isSelected())
            {
                selectedThresholdGroupsList.add(thresholdGroupNode.getThresholdGroup());
            }
        }
    }

    /**
     * Rebuilds the tree for the new list, keeping the current ticks and the current hide setting.
     */
    public void setApplicableThresholdGroups(final ThresholdGroupList applicableThresholdGroups)
    {
        this.applicableThresholdGroups = applicableThresholdGroups;
        updateCheckBoxTree(thresholdGroups, this.applicableThresholdGroups, selectedThresholdGroupsList, hideNonApplicableCheckBox.isSelected());
    }

    @Override
    public void dispose()
    {
        // Stores the ticked ids joined with ';'; for example, A and C become "A;C".
        // getInitiallySelectedThresholdGroups splits this value the next time the dialog is built.
        // Both settings are saved before super.dispose().
        UserSettings.setString("TSD", SELECTED_THRESHOLD_GROUPS, TextUtils.join(Clasz.strings.newArrayFromMapped(getSelectedThresholdGroupsList(), group -> group.getId()), ';'));
        UserSettings.setBoolean("TSD", HIDE_NON_APPLICABLE_THRESHOLD_GROUPS, hideNonApplicableCheckBox.isSelected());

        super.dispose();
    }

    /**
     * Inner class which implements Selectable and Enabled interface for
     * making it possible to group text with a checkbox
     */
    private static class ThresholdGroupNode implements Selectable, Enabled
    {
        /**
         * Toggled through Selectable; updateSelectedThresholdGroupsList reads it back.
         */
        private boolean selected;
        private final ThresholdGroup thresholdGroup;
        /**
         * Holds the group's applicability at the time its node was built; the initial build passes
         * true for every group.
         */
        private boolean enabled;
        private final boolean isDefault;

        ThresholdGroupNode(final ThresholdGroup thresholdGroup, final boolean selected, final boolean enabled, final boolean isDefault)
        {
            this.thresholdGroup = thresholdGroup;
            this.selected = selected;
            this.enabled = enabled;
            this.isDefault = isDefault;
        }

        public ThresholdGroup getThresholdGroup()
        {
            return thresholdGroup;
        }

        @Override
        public void setSelected(final boolean selected)
        {
            this.selected = selected;
        }

        @Override
        public boolean isSelected()
        {
            return this.selected;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        public void setEnabled(final boolean enabled)
        {
            this.enabled = enabled;
        }

        @Override
        public String toString()
        {
            // The returned string is the label shown in the tree.
            if (!isDefault)
            {
                return thresholdGroup.getName();
            }
            else
            {
                return thresholdGroup.getName() + " (Default)";
            }

        }
    }
}
