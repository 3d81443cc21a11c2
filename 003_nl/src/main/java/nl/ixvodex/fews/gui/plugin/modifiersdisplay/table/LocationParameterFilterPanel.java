/*
 * Builds a dialog where the user ticks locations and parameters in one check-box tree and chooses
 * whether modifiers without locations are shown. The constructor wraps every given location and
 * parameter in a SelectableWrapper and ticks those found in the passed selected sets. It hangs the
 * wrappers under two group nodes of a hidden root. After the dialog closes, callers check
 * isCanceled, then read the chosen items back through the two getters and the check box state.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeCellRenderer;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class LocationParameterFilterPanel extends JDisposableDialog {
    /**
     * Starts true and is cleared only by the OK action, so pressing Cancel or closing the window
     * reports a cancel.
     */
    private boolean canceled = true;
    /**
     * Hold the same wrapper objects that were passed into the tree nodes; the getters read their
     * selection flags.
     */
    private Set<SelectableWrapper<Location>> selectableLocations = new HashSet<>();
    private Set<SelectableWrapper<Parameter>> selectableParameters = new HashSet<>();
    private final JCheckBox showModifiersWithoutLocations;

    @Override
    public void dispose() {
        super.dispose();
    }

    public boolean showModifiersWithoutLocations() {
        return showModifiersWithoutLocations.isSelected();
    }

    /**
     * Collects the wrapped value of every wrapper whose flag is set at call time; with nothing
     * ticked it returns an empty set, not null.
     */
    public Set<Location> getSelectedLocations() {
        Set<Location> selectedLocations = new HashSet<>();
        selectableLocations.forEach(item -> {
            if (item.isSelected()) {
                selectedLocations.add(item.get());
            }
        });
        return selectedLocations;
    }

    public Set<Parameter> getSelectedParameters() {
        Set<Parameter> selectedParameters = new HashSet<Parameter>();
        selectableParameters.forEach(item -> {
            if (item.isSelected()) {
                selectedParameters.add(item.get());
            }
        });
        return selectedParameters;
    }


    public LocationParameterFilterPanel(JFrame frame, SortedSet<Location> allLocations, SortedSet<Parameter> allParameters, Set<Location> selectedLocations, Set<Parameter> selectedParameters, boolean showModifiersWithoutLocations) {
        super(frame, true);
        JScrollPane scrollPane = new JScrollPane();

        //add locations
        CheckBoxGroupTreeNode locationsRootNode = new CheckBoxGroupTreeNode("locations");
        CheckBoxGroupTreeNode root = new CheckBoxGroupTreeNode("root");
        root.add(locationsRootNode);
        for (Location location : allLocations) {
            final SelectableWrapper<Location> wrapper = new SelectableWrapper<Location>(location);
            // Membership in the passed set decides only the initial tick; locations in that set
            // but absent from allLocations get no node and are never returned.
            if (selectedLocations.contains(location)) wrapper.setSelected(true);
            locationsRootNode.add(new CheckBoxGroupTreeNode(wrapper));
            selectableLocations.add(wrapper);
        }

        //add parameters
        CheckBoxGroupTreeNode parametersRootNode = new CheckBoxGroupTreeNode("parameters");
        root.add(parametersRootNode);
        for (Parameter parameter : allParameters) {
            final SelectableWrapper<Parameter> wrapper = new SelectableWrapper<Parameter>(parameter);
            if (selectedParameters.contains(parameter)) wrapper.setSelected(true);
            parametersRootNode.add(new CheckBoxGroupTreeNode(wrapper));
            selectableParameters.add(wrapper);
        }

        // One tree shows both groups; the root is only a container and is hidden below.
        JCheckBoxTree treeLocations = new JCheckBoxTree(root);
        scrollPane.getViewport().add(treeLocations, null);
        ((CheckBoxTreeCellRenderer) treeLocations.getCellRenderer()).setLeafIcon(null);
        treeLocations.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        treeLocations.setRootVisible(false);

        // getRowCount is re-read on each pass, so rows revealed by expanding a group are also
        // visited. Expanding the first group pushes the second group further down, and the loop
        // still reaches it, leaving both groups open.
        for (int i = 0; i < treeLocations.getRowCount(); i++)
            treeLocations.expandRow(i);

        // button panel and key behaviour
        final JButtonPanel buttonPanel = new JButtonPanel(this.rootPane);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        southPanel.add(buttonPanel, BorderLayout.SOUTH);
        // The constructor parameter shadows this field, so the field needs this. while the
        // unqualified name on the next line is the boolean passed in.
        this.showModifiersWithoutLocations = new JCheckBox(Messages.get("LocationParameterFilterPanel.ShowModifiersWithoutLocation"));
        this.showModifiersWithoutLocations.setSelected(showModifiersWithoutLocations);
        southPanel.add(this.showModifiersWithoutLocations, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);

        // OK clears canceled before disposing, so isCanceled returns false only after this button.
        buttonPanel.addOkButton(this::okButtonActionListener);
        // Cancel only disposes and leaves canceled true; closing the window does the same.
        buttonPanel.addCancelButton(new WindowClosingAdapter(Event -> dispose()));
        addWindowListener(new WindowClosingAdapter(Event -> dispose()));
        this.setSize(400, 400);
        WindowUtils.centerToOwner(this);

    }


    private void okButtonActionListener(ActionEvent e) {
        canceled = false;
        dispose();
    }

    public boolean isCanceled() {
        return canceled;
    }

}
