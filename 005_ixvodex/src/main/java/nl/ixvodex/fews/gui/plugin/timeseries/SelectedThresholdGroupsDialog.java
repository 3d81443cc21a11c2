/*
 * Lets the user choose which threshold groups are shown, as a check box tree of all groups. Groups
 * that do not apply to the current data are disabled or, when the hide box is ticked, left out.
 * The initial selection and the hide flag come from user settings under TSD, falling back to the
 * given defaults, and dispose writes both back. selectedThresholdGroupsList is the shared state:
 * filled when the tree is first built, rebuilt from the tree's nodes on every check box change and
 * reused whenever the tree is rebuilt. Every selection change notifies the caller's listener.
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
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;

public class SelectedThresholdGroupsDialog extends JDisposableDialog {
	public static final Messages MESSAGES = Messages.initLanguage(SelectedThresholdGroupsDialog.class.getPackage().getName(), "messages");
	/**
	 * User setting key for the hide box, stored under TSD.
	 */
	public static final String HIDE_NON_APPLICABLE_THRESHOLD_GROUPS = "hideNonApplicableThresholdGroups";
    /**
     * User setting key for the selected group ids, stored as one string joined with semicolons.
     */
    public static final String SELECTED_THRESHOLD_GROUPS = "selectedThresholdGroups";

    /**
     * Root labelled with the select/deselect-all text; its children are replaced on every
     * updateCheckBoxTree.
     */
    private final CheckBoxGroupTreeNode rootNode;
    private final ThresholdGroups thresholdGroups;
    /**
     * Not final: setApplicableThresholdGroups replaces it, and the hide box listener reads this
     * field rather than the constructor argument so it sees the latest value.
     */
    private ThresholdGroupList applicableThresholdGroups;
	private final ThresholdGroupList defaultThresholdGroupList;
	private final JCheckBoxTree tree = new JCheckBoxTree(null);
	private final JCheckBox hideNonApplicableCheckBox;
	/**
	 * Current selection in group order; the tree is rebuilt from it and
	 * getSelectedThresholdGroupsList answers from it.
	 */
	private final List<ThresholdGroup> selectedThresholdGroupsList = new ArrayList<>();

    public SelectedThresholdGroupsDialog(final Frame parent, final String title,
										 final ThresholdGroups thresholdGroups,
                                         final ThresholdGroupList applicableThresholdGroups,
                                         final ThresholdGroupList defaultThresholdGroups,
                                         final ActionListener actionListener) {
        super(parent, title);

        this.thresholdGroups = thresholdGroups;
        this.applicableThresholdGroups = applicableThresholdGroups;
		this.defaultThresholdGroupList = defaultThresholdGroups;
		setIconImages(FewsIcons.getFewsIcons());

		rootNode = new CheckBoxGroupTreeNode(MESSAGES.getString("SelectedThresholdGroups.DeSelectAll"));

		String[] selectedThresholdGroups = getInitiallySelectedThresholdGroups(defaultThresholdGroups);
		boolean hideNonApplicable = UserSettings.getBoolean("TSD", HIDE_NON_APPLICABLE_THRESHOLD_GROUPS, false);
		// The first tree already follows the applicability and the saved hide setting.
		initCheckBoxTree(thresholdGroups, selectedThresholdGroups);
		// Must follow initCheckBoxTree, which filled selectedThresholdGroupsList; this rebuild
		// replaces the all-enabled nodes that call created.
		updateCheckBoxTree(thresholdGroups, applicableThresholdGroups, selectedThresholdGroupsList, hideNonApplicable);

		final JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		hideNonApplicableCheckBox = new JCheckBox(MESSAGES.getString("SelectedThresholdGroups.hideNonApplicable"), hideNonApplicable);
		hideNonApplicableCheckBox.addActionListener(e -> updateCheckBoxTree(thresholdGroups, this.applicableThresholdGroups,
				selectedThresholdGroupsList, hideNonApplicableCheckBox.isSelected()));

		topPanel.add(hideNonApplicableCheckBox, BorderLayout.NORTH);

		final JScrollPane jScrollPane = new JScrollPane();
		jScrollPane.getViewport().add(tree);
		topPanel.add(jScrollPane, BorderLayout.CENTER);
		add(topPanel);

		// Each check box change refreshes the selected list before the caller is notified.
		tree.addSelectionListener(ae -> checkBoxTreeSelectionListener(actionListener));
		pack();
    }

	private void checkBoxTreeSelectionListener(ActionListener actionListener) {
		updateSelectedThresholdGroupsList();
		// The caller gets a null event and has to read the new selection through
		// getSelectedThresholdGroupsList.
		actionListener.actionPerformed(null);
	}

	private void initCheckBoxTree(ThresholdGroups thresholdGroups, String[] selectedThresholdGroups) {
        int size = thresholdGroups.size();
        for (int i = 0; i < size; i++) {
            ThresholdGroup thresholdGroup = thresholdGroups.get(i);
            // Groups are matched by id against the stored or default ids; stored ids that match no
            // group are ignored.
            boolean isSelected = StringArrayUtils.contains(selectedThresholdGroups, thresholdGroup.getId());
			if (isSelected) {
				selectedThresholdGroupsList.add(thresholdGroup);
			}
            // A group is marked default only when exactly one default group is given: defaults {X}
            // mark X, defaults {X, Y} mark none.
            boolean isDefault = defaultThresholdGroupList.size() == 1 && TextUtils.equals(defaultThresholdGroupList.get(0).getId(), thresholdGroup.getId());
			CheckBoxTreeNode checkBoxTreeNode = new CheckBoxTreeNode(new ThresholdGroupNode(thresholdGroup, isSelected, true, isDefault), false);
			rootNode.add(checkBoxTreeNode);
        }
    }

	private void updateCheckBoxTree(ThresholdGroups thresholdGroups,
									ThresholdGroupList applicableThresholdGroups,
									List<ThresholdGroup> selectedThresholdGroups,
									boolean isHideNonApplicable) {
        rootNode.removeAllChildren();
        int size = thresholdGroups.size();
        for (int i = 0; i < size; i++) {
            ThresholdGroup thresholdGroup = thresholdGroups.get(i);
			// Checked state comes from the selected list by equality, so it survives every
			// rebuild.
			boolean isSelected = selectedThresholdGroups.contains(thresholdGroup);
			boolean isEnabled = applicableThresholdGroups.contains(thresholdGroup);
			// Non-applicable groups stay, disabled, unless hiding is on. Example: with groups A
			// and B and only A applicable, the tree shows A enabled and B disabled, or only A when
			// hiding.
			if (isEnabled || !isHideNonApplicable) {
                boolean isDefault = defaultThresholdGroupList.size() == 1 && TextUtils.equals(defaultThresholdGroupList.get(0).getId(), thresholdGroup.getId());
				CheckBoxTreeNode checkBoxTreeNode = new CheckBoxTreeNode(new ThresholdGroupNode(thresholdGroup, isSelected, isEnabled, isDefault), false);
                rootNode.add(checkBoxTreeNode);
            }
        }
        // A new model is set so the tree shows the rebuilt children.
        tree.setModel(new DefaultTreeModel(rootNode));
    }

    private static String[] getInitiallySelectedThresholdGroups(ThresholdGroupList defaultThresholdGroupList) {
		// A stored setting takes precedence over the defaults even when it holds no ids, so an
		// explicitly empty selection stays empty; only a missing setting falls back to the default
		// group ids.
		if (UserSettings.variableExists("TSD", SELECTED_THRESHOLD_GROUPS)) {
			if (UserSettings.isEmptyValue("TSD", SELECTED_THRESHOLD_GROUPS)) {
				return Clasz.strings.emptyArray();
			} else {
				String thresholdGroups = UserSettings.getString("TSD", SELECTED_THRESHOLD_GROUPS);
				// Ids are split on semicolons, matching the join in dispose.
				return thresholdGroups.split(";");
			}
		}
		final int size = defaultThresholdGroupList.size();
		final String[] thresholdGroupIds = new String[size];
		for (int i = 0; i < size; i++) {
			thresholdGroupIds[i] = defaultThresholdGroupList.get(i).getId();
		}
		return thresholdGroupIds;
	}

	public ThresholdGroupList getSelectedThresholdGroupsList() {
		// Returns ThresholdGroup.NONE instead of an empty list when there are no groups or nothing
		// is selected.
		if (thresholdGroups.isEmpty() || selectedThresholdGroupsList.isEmpty()) {
			return ThresholdGroup.NONE;
		}
        return new UnmodifiableThresholdGroupList(ThresholdGroup.clasz.newArrayFrom(selectedThresholdGroupsList));
    }

    public void updateSelectedThresholdGroupsList() {
    	selectedThresholdGroupsList.clear();
        // Only children currently in the tree are read, so selected groups hidden by the hide box
        // are not kept in the list.
        int size = rootNode.getChildCount();
        for (int i = 0; i < size; i++) {
            CheckBoxTreeNode node = (CheckBoxTreeNode) rootNode.getChildAt(i);
            ThresholdGroupNode userObject = (ThresholdGroupNode) node.getUserObject();
            if (userObject.isSelected()) {
				selectedThresholdGroupsList.add(userObject.getThresholdGroup());
            }
        }
    }

    /**
     * Rebuilds the tree for the new applicability, keeping the current selection and hide setting.
     */
    public void setApplicableThresholdGroups(ThresholdGroupList applicableThresholdGroups) {
		this.applicableThresholdGroups = applicableThresholdGroups;
		updateCheckBoxTree(thresholdGroups, this.applicableThresholdGroups, selectedThresholdGroupsList, hideNonApplicableCheckBox.isSelected());
    }

	@Override
	public void dispose() {
        // Saves the selected ids joined by semicolons, and then the hide flag, before the window
        // is disposed.
        UserSettings.setString("TSD", SELECTED_THRESHOLD_GROUPS, TextUtils.join(Clasz.strings.newArrayFromMapped((UnmodifiableList<ThresholdGroup>) getSelectedThresholdGroupsList(), ThresholdGroup::getId), ';'));
		UserSettings.setBoolean("TSD", HIDE_NON_APPLICABLE_THRESHOLD_GROUPS, hideNonApplicableCheckBox.isSelected());
        super.dispose();
    }

    /**
     * User object of each tree node: the tree reads and sets its selected and enabled flags, and
     * toString supplies the node's label.
     */
    private static class ThresholdGroupNode implements Selectable, Enabled {
		private boolean selected;
        private final ThresholdGroup thresholdGroup;
		private boolean enabled;
		private final boolean isDefault;

		ThresholdGroupNode(ThresholdGroup thresholdGroup, boolean selected, boolean enabled, boolean isDefault) {
            this.thresholdGroup = thresholdGroup;
			this.selected = selected;
			this.enabled = enabled;
			this.isDefault = isDefault;
        }

        public ThresholdGroup getThresholdGroup() {
            return thresholdGroup;
        }

        @Override
        public void setSelected(boolean selected) {
			this.selected = selected;
        }

        @Override
        public boolean isSelected() {
			return selected;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
        public String toString() {
			// The default group gets a (Default) suffix in its label.
			if (!isDefault) {
				return thresholdGroup.getName();
			} else {
				return thresholdGroup.getName() + " (Default)";
			}
        }
    }
}
