/*
 * A dialog that shows every configured threshold group as a check box under one root node, and
 * keeps the set of checked groups in a list that the caller reads back. The constructor reads the
 * stored selection and the hide flag from the "TSD" user settings, fills the list in
 * initCheckBoxTree, and then builds the visible tree in updateCheckBoxTree. Each later rebuild
 * (hide box toggled, new applicable groups) rebuilds the nodes from that list. A click in the tree
 * copies the check states back into the list and then notifies the caller's listener. dispose
 * writes the selection, as ids joined by ';', and the hide flag back to the same settings.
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;

public class SelectedThresholdGroupsDialog extends JDisposableDialog {

    /**
     * Message bundle for this class's package, used for the root label and the hide box text.
     */
    public static final Messages MESSAGES = Messages.initLanguage(SelectedThresholdGroupsDialog.class.getPackage().getName(), "messages");

    /**
     * Setting keys under the "TSD" section; dispose writes them and the constructor reads them
     * back.
     */
    public static final String HIDE_NON_APPLICABLE_THRESHOLD_GROUPS = "hideNonApplicableThresholdGroups";
    public static final String SELECTED_THRESHOLD_GROUPS = "selectedThresholdGroups";

    /**
     * One root is reused for every rebuild: updateCheckBoxTree clears its children instead of
     * making a new root, so the root's label and identity stay the same.
     */
    private final CheckBoxGroupTreeNode rootNode;

    private final ThresholdGroups thresholdGroups;
    /**
     * Not final because setApplicableThresholdGroups replaces it; the hide box listener reads this
     * field so that it sees the latest value.
     */
    private ThresholdGroupList applicableThresholdGroups;

    private final ThresholdGroup defaultThresholdGroup;

    /**
     * Created without a model; updateCheckBoxTree sets one on each rebuild.
     */
    private final JCheckBoxTree tree = new JCheckBoxTree(null);
    private final JCheckBox hideNonApplicableCheckBox;

    /**
     * Selection that survives rebuilds: the tree nodes are thrown away on each rebuild, so their
     * checked state is taken from here. It holds ThresholdGroup objects and is matched with
     * contains.
     */
    private final List<ThresholdGroup> selectedThresholdGroupsList = new ArrayList<>();

    public SelectedThresholdGroupsDialog(
            final Frame parent,
            final String title,
            final ThresholdGroups thresholdGroups,
            final ThresholdGroupList applicableThresholdGroups,
            final ThresholdGroup defaultThresholdGroup,
            final ActionListener actionListener) {

        super(parent, title);

        this.thresholdGroups = thresholdGroups;
        this.applicableThresholdGroups = applicableThresholdGroups;
        this.defaultThresholdGroup = defaultThresholdGroup;

        setIconImages(FewsIcons.FEWS_ICONS);

        this.rootNode = new CheckBoxGroupTreeNode(MESSAGES.getString("SelectedThresholdGroups.DeSelectAll"));

        final String[] selectedThresholdGroupsFromUserSettings = getInitiallySelectedThresholdGroupsFromUserSettings(defaultThresholdGroup);
        final boolean hideNonApplicableThresholdGroups = UserSettings.getBoolean("TSD", HIDE_NON_APPLICABLE_THRESHOLD_GROUPS, false);

        // The first build fills the selection, then the tree is rebuilt with applicability and the
        // stored hide flag applied.
        initCheckBoxTree(thresholdGroups, selectedThresholdGroupsFromUserSettings, defaultThresholdGroup);
        updateCheckBoxTree(thresholdGroups, applicableThresholdGroups, selectedThresholdGroupsList, defaultThresholdGroup,
                hideNonApplicableThresholdGroups);

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        this.hideNonApplicableCheckBox = new JCheckBox(
                MESSAGES.getString("SelectedThresholdGroups.hideNonApplicable"),
                hideNonApplicableThresholdGroups);
        // Reads this.applicableThresholdGroups rather than the constructor argument, so a toggle
        // after setApplicableThresholdGroups uses the new groups.
        hideNonApplicableCheckBox.addActionListener(e ->
                updateCheckBoxTree(thresholdGroups, this.applicableThresholdGroups, selectedThresholdGroupsList, defaultThresholdGroup,
                        hideNonApplicableCheckBox.isSelected()));
        panel.add(hideNonApplicableCheckBox, BorderLayout.NORTH);

        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(tree);
        panel.add(scrollPane, BorderLayout.CENTER);

        add(panel);

        // Every check change in the tree runs through checkBoxTreeSelectionListener, which keeps
        // the list in step before the caller is told.
        tree.addSelectionListener(e -> checkBoxTreeSelectionListener(actionListener));

        pack();
    }

    /**
     * The list is refreshed before the caller is notified, so a caller that reads
     * getSelectedThresholdGroupsList in its handler sees the new state. The event passed on is
     * null, so the listener must not use its argument.
     */
    private void checkBoxTreeSelectionListener(final ActionListener actionListener) {
        updateSelectedThresholdGroupsList();
        actionListener.actionPerformed(null);
    }

    /**
     * Adds to selectedThresholdGroupsList each group whose id is among the stored ids, and adds
     * one node per group with every node enabled. The constructor rebuilds these nodes at once
     * through updateCheckBoxTree, so this pass mainly serves to fill the list.
     */
    private void initCheckBoxTree(final ThresholdGroups thresholdGroups,
                                  final String[] selectedThresholdGroupsFromUserSettings,
                                  final ThresholdGroup defaultThresholdGroup) {

        final int numThresholdGroups = thresholdGroups.size();

        for (int i = 0; i < numThresholdGroups; i++) {
            final ThresholdGroup thresholdGroup = thresholdGroups.get(i);

            final String thresholdGroupId = thresholdGroup.getId();
            final boolean selected = StringArrayUtils.contains(selectedThresholdGroupsFromUserSettings, thresholdGroupId);
            if (selected) {
                selectedThresholdGroupsList.add(thresholdGroup);
            }

            final boolean isDefaultThresholdGroup = TextUtils.equals(defaultThresholdGroup.getId(), thresholdGroupId);

            final CheckBoxTreeNode thresholdGroupNode = new CheckBoxTreeNode(
                    new ThresholdGroupNode(thresholdGroup, selected, true, isDefaultThresholdGroup),
                    false);
            rootNode.add(thresholdGroupNode);
        }
    }

    /**
     * Rebuilds the nodes in configured order from the given selection. A group is shown when it is
     * applicable or when hiding is off, and a shown group that is not applicable is disabled. For
     * example, with groups A, B and C, only A applicable and hiding on, the tree shows A alone;
     * with hiding off it shows all three, with B and C disabled.
     */
    private void updateCheckBoxTree(final ThresholdGroups thresholdGroups,
                                    final ThresholdGroupList applicableThresholdGroups,
                                    final List<ThresholdGroup> selectedThresholdGroups,
                                    final ThresholdGroup defaultThresholdGroup,
                                    final boolean hideNonApplicable) {
        rootNode.removeAllChildren();

        final int numThresholdGroups = thresholdGroups.size();

        for (int i = 0; i < numThresholdGroups; i++) {
            final ThresholdGroup thresholdGroup = thresholdGroups.get(i);

            final boolean selected = selectedThresholdGroups.contains(thresholdGroup);
            final boolean applicable = applicableThresholdGroups.contains(thresholdGroup);

            if (applicable || !hideNonApplicable) {
                final boolean isDefaultThresholdGroup = TextUtils.equals(defaultThresholdGroup.getId(), thresholdGroup.getId());
                final CheckBoxTreeNode node = new CheckBoxTreeNode(
                        new ThresholdGroupNode(thresholdGroup, selected, applicable, isDefaultThresholdGroup),
                        false);

                rootNode.add(node);
            }
        }
        // A fresh model over the same root makes the tree show the new children.
        tree.setModel(new DefaultTreeModel(rootNode));
    }

    /**
     * The stored value is a ';'-separated id list, so "a;b" becomes {"a","b"}. With nothing
     * stored, it falls back to the default group's id, or to an empty value when the default is
     * the NONE group.
     */
    private static String[] getInitiallySelectedThresholdGroupsFromUserSettings(final ThresholdGroup defaultThresholdGroup) {
        return UserSettings.getString("TSD", SELECTED_THRESHOLD_GROUPS, defaultThresholdGroup == ThresholdGroup.NONE ? "" : defaultThresholdGroup.getId()).split(";");
    }

    /**
     * With no groups configured this returns the NONE constant instead of an empty copy. Otherwise
     * it returns a read-only list built from the current selection.
     */
    public ThresholdGroupList getSelectedThresholdGroupsList() {
        if (thresholdGroups.isEmpty()) {
            return ThresholdGroup.NONE;
        }

        return new UnmodifiableThresholdGroupList(ThresholdGroup.clasz.newArrayFrom(selectedThresholdGroupsList));
    }

    /**
     * Rebuilds the selection from the check states of the nodes in the tree right now. A group
     * hidden by the filter has no node, so this call drops it from the selection even if it was
     * checked before.
     */
    public void updateSelectedThresholdGroupsList() {
        selectedThresholdGroupsList.clear();
        final int childCount = rootNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ThresholdGroupNode node = (ThresholdGroupNode) ((CheckBoxTreeNode) rootNode.getChildAt(i)).getUserObject();
            if (node.isSelected()) {
                selectedThresholdGroupsList.add(node.getThresholdGroup());
            }
        }
    }

    /**
     * Replaces the applicable set and rebuilds at once, keeping the current selection and hide
     * flag.
     */
    public void setApplicableThresholdGroups(final ThresholdGroupList applicableThresholdGroups) {
        this.applicableThresholdGroups = applicableThresholdGroups;
        updateCheckBoxTree(thresholdGroups, this.applicableThresholdGroups, selectedThresholdGroupsList, defaultThresholdGroup, hideNonApplicableCheckBox.isSelected());
    }

    @Override
    public void dispose() {
        // The selection is saved before super.dispose, while the list and the hide box still hold
        // the state the user left.
        UserSettings.setString("TSD", SELECTED_THRESHOLD_GROUPS,
                TextUtils.join(Clasz.strings.newArrayFromMapped(getSelectedThresholdGroupsList(), ThresholdGroup::getId), ';'));

        UserSettings.setBoolean("TSD", HIDE_NON_APPLICABLE_THRESHOLD_GROUPS, hideNonApplicableCheckBox.isSelected());

        super.dispose();
    }

    /**
     * User object of each tree node. Its enabled flag carries applicability, and toString gives
     * the label that the tree shows.
     */
    private static class ThresholdGroupNode implements Selectable, Enabled {
        private final ThresholdGroup thresholdGroup;
        private final boolean isDefault;
        private boolean selected;
        private boolean enabled;

        ThresholdGroupNode(final ThresholdGroup thresholdGroup, final boolean selected, final boolean enabled, final boolean isDefault) {

            this.thresholdGroup = thresholdGroup;
            this.selected = selected;
            this.enabled = enabled;

            this.isDefault = isDefault;
        }

        public ThresholdGroup getThresholdGroup() {
            return thresholdGroup;
        }

        public void setSelected(final boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            // Only the default group gets the " (Default)" suffix.
            if (!isDefault) {
                return thresholdGroup.getName();
            } else {
                return thresholdGroup.getName() + " (Default)";
            }
        }
    }
}
