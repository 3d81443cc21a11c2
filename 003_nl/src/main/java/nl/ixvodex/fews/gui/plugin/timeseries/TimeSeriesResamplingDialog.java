/*
 * A non-modal Swing dialog in which the user ticks resampling time steps and calculation methods
 * and sets two options, and which keeps the last confirmed choices in fields. The constructor
 * fills a check-box list with time steps (the configured ones, or a built-in list from one minute
 * to one year) and a check-box tree with one node per method, where percentile becomes a group of
 * value nodes. It then lays both out side by side with SpringLayout and shows itself. OK copies
 * the widget state into the fields, Cancel copies the fields back into the widgets, and Reset only
 * clears the widgets. OK and Cancel both hide the dialog and then call the registered
 * ActionListener with a null event, so setActionListener must be called before either button is
 * pressed; callers read the results through the getters in that callback.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

public class TimeSeriesResamplingDialog extends JDisposableDialog {
    /**
     * Percentile values offered under the percentile method; addPercentileNode turns each one into
     * a child node whose label is the number, for example "25".
     */
    public static final int PERCENTILES[] = {1, 5, 10, 25, 50, 75, 90, 95, 99};
    /**
     * Zero-size transparent icon, set below as the open, closed and leaf icon of the method tree,
     * so that its rows show only check boxes and labels.
     */
    public static final Icon EMPTY_ICON = IconUtils.createRectangleIcon(
            ColorUtils.TRANSPARENT_COLOR,
            ColorUtils.TRANSPARENT_COLOR, 0, 0);

    /**
     * The widget state is copied to showOriginalTimeStep only on OK and is copied back from it on
     * Cancel.
     */
    private final JCheckBox showOriginalTimeStepCheckBox = MnemonicUtils.createCheckBox(Messages
            .get("TimeSeriesResamplingDialog.ShowOriginalTimeStep"));
    private final JCheckBox ignoreMissingsCheckBox = MnemonicUtils.createCheckBox(Messages.get
            ("TimeSeriesResamplingDialog.IgnoreMissings"));

    /**
     * Unmodifiable view of the caller's list. When it is empty, TIME_STEP_LIST is used instead,
     * and restoreTimeStepSelection makes the same choice so that list positions map back to steps.
     */
    private final List<TimeStep> configuredTimeSteps;
    /**
     * Last confirmed values. They start true to match the initial check-box state set in the
     * constructor.
     */
    private boolean showOriginalTimeStep = true;
    private boolean ignoreMissings = true;
    private final JCheckBoxList timeStepList = new JCheckBoxList();
    /**
     * Steps confirmed at the last OK. The getter hands out this list itself, and selectTimeSteps
     * refills it in place.
     */
    private final List<TimeStep> selectedTimeSteps = new ArrayList<TimeStep>();
    /**
     * Methods confirmed at the last OK, refilled in place by selectMethods and read back by
     * restoreMethodSelection.
     */
    private final List<ResamplingMethodObject> selectedMethods = new ArrayList<ResamplingMethodObject>();
    private final JCheckBoxTree methodTree = new JCheckBoxTree();
    private ActionListener actionListener = null;
    /**
     * Default time steps: the 12 fixed-length steps built below plus month and year, 14 entries in
     * all.
     */
    private static final TimeStep[] TIME_STEP_LIST;

    static {
        // The zone is read once, at class load, so every instance uses the offset that was in
        // force then.
        final TimeZone zone = TimeZone.getDefault();
        final TimeStep[] timeSteps = new TimeStep[]{SimpleEquidistantTimeStep.MINUTE,
                SimpleEquidistantTimeStep.FIVE_MINUTES, SimpleEquidistantTimeStep.TEN_MINUTES,
                SimpleEquidistantTimeStep.FIFTEEN_MINUTES, SimpleEquidistantTimeStep.THIRTY_MINUTES,
                SimpleEquidistantTimeStep.HOUR, SimpleEquidistantTimeStep.TWO_HOURS,
                SimpleEquidistantTimeStep.THREE_HOURS, SimpleEquidistantTimeStep.SIX_HOURS,
                SimpleEquidistantTimeStep.TWELVE_HOURS,
                SimpleEquidistantTimeStep.DAY, SimpleEquidistantTimeStep.WEEK
        };
        // Labels matched to timeSteps by index. Both arrays must keep the same length and order,
        // or the loop below pairs steps with the wrong labels or indexes past the end.
        final String[] strings = new String[]{
                TimeUnit.MINUTE.getLocaleName(), "5 " + TimeUnit.MINUTE.getLocalizedPluralName(),
                "10 " + TimeUnit.MINUTE.getLocalizedPluralName(),
                "15 " + TimeUnit.MINUTE.getLocalizedPluralName(),
                "30 " + TimeUnit.MINUTE.getLocalizedPluralName(),
                TimeUnit.HOUR.getLocaleName(), "2 " + TimeUnit.HOUR.getLocalizedPluralName(),
                "3 " + TimeUnit.HOUR.getLocalizedPluralName(), "6 " + TimeUnit.HOUR.getLocalizedPluralName(),
                "12 " + TimeUnit.HOUR.getLocalizedPluralName(),
                TimeUnit.DAY.getLocaleName(), TimeUnit.WEEK.getLocaleName()
        };

        final List<TimeStep> list = new ArrayList<TimeStep>();
        for (int i = 0; i < timeSteps.length; i++) {
            // Rebuilds each step with the same length in milliseconds, the zone's raw offset
            // (which leaves out daylight saving) and the matching localized label.
            list.add(SimpleEquidistantTimeStep.getInstance(timeSteps[i].getStepMillis(), zone
                    .getRawOffset(), strings[i]));
        }
        // Month and year are added through TimeStepUtils with the zone, not as a fixed millisecond
        // length.
        list.add(TimeStepUtils.createEquidistant(TimeSpan.MONTH, zone, TimeUnit.MONTH
                .getLocaleName()));
        list.add(TimeStepUtils.createEquidistant(TimeSpan.YEAR, zone, TimeUnit.YEAR
                .getLocaleName()));

        // Order here is the order of the list rows, which restoreTimeStepSelection relies on.
        TIME_STEP_LIST = list.toArray(new TimeStep[list.size()]);
    }

    public TimeSeriesResamplingDialog(JFrame frame, String title, List<TimeStep> configuredTimeSteps) {
        // Passing false makes the dialog non-modal, so the constructor returns as soon as it has
        // shown the dialog.
        super(frame, false);

        // Closing through the window frame only hides the dialog. Unlike Cancel, it neither
        // restores the widgets nor notifies the listener.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(title);
        addWindowListener(new WindowClosingAdapter(event -> setVisible(false)));

        Container c = getContentPane();

        // labels
        JLabel timeStepLabel = MnemonicUtils.createLabel(Messages
                .get("TimeSeriesResamplingDialog.TimeStep"));
        c.add(timeStepLabel);

        // time step list
        this.configuredTimeSteps = Collections.unmodifiableList(configuredTimeSteps);
        int timeSteps = initTimeStepList();

        JPanel timeStepBasePanel = new JPanel();
        JScrollPane timeStepScrollPane = new JScrollPane();
        // Visible rows are capped at 14. For example, the 14 default steps give min(14,13)+1 = 14
        // rows, 20 configured steps also give 14 rows and scroll, and 3 steps give 4 rows.
        timeStepList.setVisibleRowCount(Math.min(timeSteps, 13) + 1);
        timeStepScrollPane.getViewport().add(timeStepList, null);
        timeStepScrollPane.setBorder(new EmptyBorder(3, 3, 3, 3));
        timeStepBasePanel.add(timeStepScrollPane);
        initPanelLayout(timeStepBasePanel, timeStepScrollPane);
        c.add(timeStepBasePanel);

        JLabel methodLabel = MnemonicUtils.createLabel(Messages
                .get("TimeSeriesResamplingDialog.CalculationMethod"));
        c.add(methodLabel);

        // method list
        int methods = initMethodList();

        JScrollPane methodScrollPane = new JScrollPane();
        // Row count equals the number of top-level methods. The percentile children are not
        // counted, so expanding the group needs scrolling.
        methodTree.setVisibleRowCount(methods);
        methodScrollPane.getViewport().add(methodTree, null);
        methodScrollPane.setBorder(new EmptyBorder(3, 3, 3, 3));
        JPanel methodBasePanel = new JPanel();
        methodBasePanel.add(methodScrollPane);
        initPanelLayout(methodBasePanel, methodScrollPane);
        c.add(methodBasePanel);

        // show original time step check box
        c.add(showOriginalTimeStepCheckBox);
        // Matches the initial true value of showOriginalTimeStep, so a Cancel before any OK
        // changes nothing.
        showOriginalTimeStepCheckBox.setSelected(true);

        // ignore missings check box
        c.add(ignoreMissingsCheckBox);
        ignoreMissingsCheckBox.setSelected(true);

        // button panel
        JButtonPanel buttons = new JButtonPanel(getRootPane());
        buttons.addOkButton(this::okActionListener);
        buttons.addButton(this::resetActionListener, Messages
                .get("TimeSeriesResamplingDialog.Reset"));
        buttons.addCancelButton(this::cancelActionListener);

        c.add(buttons);

        // The entry counts are passed along so the layout can choose which column sets the shared
        // bottom edge.
        setSpringLayout(c, timeStepLabel, timeStepBasePanel, timeSteps, methodLabel, methodBasePanel,
                methods, buttons);
        pack();
        // Centering needs the packed size, so it must follow pack().
        WindowUtils.centerToOwner(this);
        setVisible(true);
    }

    /**
     * Places each edge of the panel 5 pixels from the matching edge of the scroll pane, so the
     * scroll pane's preferred size drives the panel's size.
     */
    private static void initPanelLayout(JPanel panel, JScrollPane list) {
        SpringLayout layout = new SpringLayout();

        layout.putConstraint(SpringLayout.WEST, panel, 5, SpringLayout.WEST, list);
        layout.putConstraint(SpringLayout.EAST, panel, 5, SpringLayout.EAST, list);
        layout.putConstraint(SpringLayout.NORTH, panel, 5, SpringLayout.NORTH, list);
        layout.putConstraint(SpringLayout.SOUTH, panel, 5, SpringLayout.SOUTH, list);

        panel.setLayout(layout);
    }

    /**
     * Builds two columns with a label above each: time steps 150 pixels wide starting 10 from the
     * left, methods 225 pixels wide starting 10 right of the time-step panel, then the two check
     * boxes and the buttons stacked below.
     */
    private void setSpringLayout(final Container c, final JLabel timeStepLabel,
                                 final JPanel timeStepBasePanel, final int timeSteps, final JLabel methodLabel,
                                 final JPanel methodBasePanel, final int methods, final JButtonPanel buttons) {
        SpringLayout layout = new SpringLayout();

        layout.putConstraint(SpringLayout.WEST, timeStepLabel, 15, SpringLayout.WEST, c);
        layout.putConstraint(SpringLayout.WEST, timeStepBasePanel, 10, SpringLayout.WEST, c);
        layout.putConstraint(SpringLayout.EAST, timeStepBasePanel, 150, SpringLayout.WEST,
                timeStepBasePanel);
        layout.putConstraint(SpringLayout.NORTH, timeStepLabel, 10, SpringLayout.NORTH, c);
        layout.putConstraint(SpringLayout.NORTH, timeStepBasePanel, 2, SpringLayout.SOUTH,
                timeStepLabel);

        layout.putConstraint(SpringLayout.WEST, methodLabel, 15, SpringLayout.EAST, timeStepBasePanel);
        layout.putConstraint(SpringLayout.WEST, methodBasePanel, 10, SpringLayout.EAST,
                timeStepBasePanel);
        layout.putConstraint(SpringLayout.NORTH, methodLabel, 10, SpringLayout.NORTH, c);
        layout.putConstraint(SpringLayout.NORTH, methodBasePanel, 2, SpringLayout.SOUTH, methodLabel);
        layout.putConstraint(SpringLayout.EAST, methodBasePanel, 225, SpringLayout.WEST,
                methodBasePanel);

        // The column with more entries sets the shared bottom edge. With 14 steps and fewer
        // methods, the method panel is stretched down to the time-step panel; on a tie the
        // time-step panel follows the method panel. Entry counts are compared, not pixel heights.
        if (timeSteps > methods) {
            layout.putConstraint(SpringLayout.SOUTH, methodBasePanel, 0, SpringLayout.SOUTH,
                    timeStepBasePanel);
        } else {
            layout.putConstraint(SpringLayout.SOUTH, timeStepBasePanel, 0, SpringLayout.SOUTH,
                    methodBasePanel);
        }

        // The check boxes hang under the time-step panel, whose bottom equals the method panel's,
        // so they clear both columns.
        layout.putConstraint(SpringLayout.NORTH, showOriginalTimeStepCheckBox, 0,
                SpringLayout.SOUTH, timeStepBasePanel);
        layout.putConstraint(SpringLayout.WEST, showOriginalTimeStepCheckBox, 10,
                SpringLayout.WEST, c);

        layout.putConstraint(SpringLayout.NORTH, ignoreMissingsCheckBox, 0, SpringLayout.SOUTH,
                showOriginalTimeStepCheckBox);
        layout.putConstraint(SpringLayout.WEST, ignoreMissingsCheckBox, 0, SpringLayout.WEST,
                showOriginalTimeStepCheckBox);

        layout.putConstraint(SpringLayout.NORTH, buttons, 0, SpringLayout.SOUTH,
                ignoreMissingsCheckBox);
        // Ties the container's bottom to the buttons and its right edge to the method panel, which
        // gives pack() the dialog's size.
        layout.putConstraint(SpringLayout.SOUTH, c, 0, SpringLayout.SOUTH, buttons);
        layout.putConstraint(SpringLayout.EAST, c, 5, SpringLayout.EAST, methodBasePanel);

        c.setLayout(layout);
    }

    /**
     * Adds the configured time steps, or the default time steps if none are configured, to the time step list.
     *
     * @return number of time steps in the list
     */
    private int initTimeStepList() {
        // Entries are added unticked, with the step's toString as label, in source order, so row i
        // holds element i of the source used.
        DefaultListModel model = new DefaultListModel();

        if (this.configuredTimeSteps.isEmpty()) {
            for (TimeStep timeStep : TIME_STEP_LIST) {
                model.addElement(
                        new CheckBoxListEntry(timeStep, timeStep.toString(), false));
            }
        } else {
            for (TimeStep timeStep : this.configuredTimeSteps) {
                model.addElement(new CheckBoxListEntry(timeStep, timeStep.toString(), false));
            }
        }

        this.timeStepList.setModel(model);

        return model.size();
    }

    /**
     * Adds all resampling methods to the method list.
     *
     * @return number of methods in the list
     */
    private int initMethodList() {
        // The root's label is never shown because the root is hidden below; its children are the
        // tree's top level.
        CheckBoxGroupTreeNode groupTreeNode = new CheckBoxGroupTreeNode("root");
        final TimeSeriesResamplingUtils.Method[] methods = TimeSeriesResamplingUtils.Method.values();

        for (TimeSeriesResamplingUtils.Method method : methods) {
            // This name is matched as a string here, in ResamplingMethodObject.toString and in
            // restoreMethodSelection, so the three must agree.
            if (method.getLocalName().equals("percentile")) {
                addPercentileNode(groupTreeNode, method);
            } else {
                groupTreeNode.add(new CheckBoxTreeNode(new ResamplingMethodObject(method,
                        method.getLocalName())));
            }
        }

        // single selection, no tree icons
        methodTree.setToggleClickCount(0);
        methodTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        methodTree.setOpenIcon(EMPTY_ICON);
        methodTree.setClosedIcon(EMPTY_ICON);
        methodTree.setLeafIcon(EMPTY_ICON);

        methodTree.setModel(new DefaultTreeModel(groupTreeNode));
        methodTree.setRootVisible(false);


        // The percentile group counts as a single entry here, whatever the number of its children.
        return groupTreeNode.getChildCount();
    }

    /**
     * The group's object has value -1, so its label is "percentile". Each of the 9 children is
     * keyed and labelled by its number and carries that number as its value.
     */
    private static void addPercentileNode(CheckBoxGroupTreeNode groupTreeNode,
                                          TimeSeriesResamplingUtils.Method method) {
        final CheckBoxGroupTreeNode node = new CheckBoxGroupTreeNode(new ResamplingMethodObject(
                method, method.getLocalName()));

        for (int percentile : PERCENTILES) {
            node.add(new CheckBoxTreeNode(new ResamplingMethodObject(method, String.valueOf(
                    percentile), percentile)));
        }

        groupTreeNode.add(node);
    }

    /**
     * The listener is called with a null event after OK and after Cancel. dispose clears it.
     */
    public void setActionListener(ActionListener action) {
        this.actionListener = action;
    }

    /**
     * Reverts the widgets to the last confirmed state and leaves the fields alone, so reopening
     * the dialog shows the choices from the last OK.
     */
    private void cancelActionListener(ActionEvent event) {
        restoreCheckBoxes();
        restoreTimeStepSelection();
        restoreMethodSelection();
        setVisible(false);
        actionListener.actionPerformed(null);
    }

    private void restoreCheckBoxes() {
        showOriginalTimeStepCheckBox.setSelected(this.showOriginalTimeStep);
        ignoreMissingsCheckBox.setSelected(this.ignoreMissings);
    }

    private void restoreTimeStepSelection() {
        ListModel model = timeStepList.getModel();

        // Unticks every row first, so only the confirmed steps end up ticked.
        for (int i = 0; i < model.getSize(); i++) {
            ((CheckBoxListEntry) model.getElementAt(i)).setSelected(false);
        }

        for (TimeStep timeStep : selectedTimeSteps) {
            // The index comes from the same source that initTimeStepList used, so it equals the
            // row position. A step missing from that source is skipped.
            final int index = this.configuredTimeSteps.isEmpty() ? ObjectArrayUtils.indexOf
                    (TIME_STEP_LIST, timeStep) : this.configuredTimeSteps.indexOf(timeStep);
            if (index == -1) {
                continue;
            }

            final CheckBoxListEntry element = (CheckBoxListEntry) model.getElementAt(index);
            element.setSelected(true);
        }

        // Refreshes the list so the changed entry states are redrawn.
        timeStepList.updateUI();
    }

    private void restoreMethodSelection() {
        // The first pass unticks the top-level nodes and their children, the two levels that
        // initMethodList builds.
        CheckBoxGroupTreeNode root = (CheckBoxGroupTreeNode) methodTree.getModel().getRoot();

        for (int j = 0; j < root.getChildCount(); j++) {
            TreeNode child = root.getChildAt(j);
            if (child instanceof CheckBoxTreeNode) {
                ((CheckBoxTreeNode) child).setSelected(false);
            }
            for (int k = 0; k < child.getChildCount(); k++) {
                TreeNode grandChild = child.getChildAt(k);
                if (grandChild instanceof CheckBoxTreeNode) {
                    ((CheckBoxTreeNode) grandChild).setSelected(false);
                }
            }
        }

        // Matches each stored method to a node by label. For example, a stored 90th percentile has
        // the label "90", which matches no top-level node, so noParent stays true and it is looked
        // up among the percentile children. The stored group object has the label "percentile" and
        // matches the group node at the top level.
        for (int i = 0; i < selectedMethods.size(); i++) {
            String selection = selectedMethods.get(i).toString();
            boolean noParent = true;
            int j = 0;
            int pcIndex = -1;

            while (j < root.getChildCount()) {
                TreeNode child = root.getChildAt(j);

                if (selection.equals(child.toString())) {
                    ((CheckBoxTreeNode) child).setSelected(true);
                    noParent = false;
                }

                // Remembers where the percentile group sits during the same scan, for the child
                // lookup below.
                if (child.toString().equals("percentile")) {
                    pcIndex = j;
                }

                j++;
            }

            // not a top-level method, so look it up among the percentile children
            if (noParent) {
                TreeNode pcNode = root.getChildAt(pcIndex);

                for (int k = 0; k < pcNode.getChildCount(); k++) {
                    TreeNode child = pcNode.getChildAt(k);

                    if (selection.equals(child.toString())) {
                        ((CheckBoxTreeNode) child).setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The fields are updated before the listener runs, so the callback already sees the new values
     * through the getters.
     */
    private void okActionListener(ActionEvent event) {
        applyCheckBoxes();
        selectTimeSteps();
        selectMethods();
        setVisible(false);
        this.actionListener.actionPerformed(null);
    }

    private void applyCheckBoxes() {
        showOriginalTimeStep = showOriginalTimeStepCheckBox.isSelected();
        ignoreMissings = ignoreMissingsCheckBox.isSelected();
    }

    private void selectMethods() {
        final TreePath[] paths = methodTree.getUserObjectSelectionPaths();

        selectedMethods.clear();

        // Only paths ending in a CheckBoxTreeNode are kept. Their user objects, all created as
        // ResamplingMethodObject in initMethodList, are stored in path order.
        for (TreePath treePath : paths) {
            final Object comp = treePath.getLastPathComponent();

            if (!(comp instanceof CheckBoxTreeNode)) {
                continue;
            }

            ResamplingMethodObject object = (ResamplingMethodObject) (
                    (CheckBoxTreeNode) comp).getUserObject();
            this.selectedMethods.add(object);
        }
    }

    private void selectTimeSteps() {
        // Casting through the raw List changes the element type of getCheckedItems' result to
        // CheckBoxListEntry.
        final List<CheckBoxListEntry> entries = (List<CheckBoxListEntry>) (List) this.timeStepList.getCheckedItems();

        selectedTimeSteps.clear();

        for (CheckBoxListEntry entrie : entries) {
            TimeStep timeStep = (TimeStep) entrie.getValue();
            selectedTimeSteps.add(timeStep);
        }
    }

    /**
     * Changes only the widgets. The fields keep their values until OK, so Cancel after Reset
     * brings back the last confirmed choices.
     */
    private void resetActionListener(ActionEvent event) {
        resetCheckBoxes();
        clearTimeSteps();
        clearMethods();
    }

    private void resetCheckBoxes() {
        // Back to true, the same defaults the constructor sets.
        showOriginalTimeStepCheckBox.setSelected(true);
        ignoreMissingsCheckBox.setSelected(true);
    }

    private void clearTimeSteps() {
        List<CheckBoxListEntry> list = (List<CheckBoxListEntry>) (List) timeStepList.getCheckedItems();

        for (CheckBoxListEntry entry : list) {
            entry.setSelected(false);
        }

        // Refreshes the list so the cleared entries are redrawn.
        timeStepList.updateUI();
    }

    private void clearMethods() {
        // JTree returns null rather than an empty array when nothing is selected, hence the early
        // return.
        TreePath[] list = methodTree.getSelectionPaths();

        if (list == null) {
            return;
        }

        for (TreePath item : list) {
            methodTree.removeSelectionPath(item);
        }

        methodTree.updateUI();
    }

    /**
     * Returns the internal list itself, which is refilled in place on the next OK.
     */
    public List<TimeStep> getSelectedTimeSteps() {
        return selectedTimeSteps;
    }

    List<ResamplingMethodObject> getSelectedMethods() {
        return selectedMethods;
    }

    public boolean getIgnoreMissings() {
        return ignoreMissings;
    }

    boolean getShowOriginalTimeStep() {
        return showOriginalTimeStep;
    }

    /**
     * Sets both the field and the check box, so the value survives a later Cancel, which restores
     * the box from the field.
     */
    public void setShowOriginalTimeStep(boolean showOriginalTimeStep) {
        this.showOriginalTimeStep = showOriginalTimeStep;
        showOriginalTimeStepCheckBox.setSelected(showOriginalTimeStep);
    }

    @Override
    public void dispose() {
        // Drops the listener reference before the dialog is disposed.
        actionListener = null;
        super.dispose();
    }


    /**
     * A method together with a label key and an optional percentile, where -1 means no percentile.
     * It is the user object of each method tree node and the element type of the confirmed method
     * list.
     */
    public static class ResamplingMethodObject implements Selectable {

        private TimeSeriesResamplingUtils.Method method;
        private String resourceKey;
        private int percentileValue;
        private boolean selected;

        /**
         * The key stays null and the value -1. Tree nodes are built only with the constructors
         * that take a key.
         */
        public ResamplingMethodObject(TimeSeriesResamplingUtils.Method method) {
            this.selected = false;
            this.method = method;
            this.resourceKey = null;
            this.percentileValue = -1;
        }

        ResamplingMethodObject(TimeSeriesResamplingUtils.Method method, String resourceKey) {
            this.selected = false;
            this.method = method;
            this.resourceKey = resourceKey;
            this.percentileValue = -1;
        }

        ResamplingMethodObject(TimeSeriesResamplingUtils.Method method, String resourceKey, int pValue) {
            this.selected = false;
            this.method = method;
            this.resourceKey = resourceKey;
            this.percentileValue = pValue;
        }

        public TimeSeriesResamplingUtils.Method getMethod() {
            return method;
        }

        public String getResourceKey() {
            return resourceKey;
        }

        public int getValue() {
            return percentileValue;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public String toString() {
            // A number is shown only for an object keyed "percentile" that has a value set;
            // otherwise the key is shown. The group object (key "percentile", value -1) gives
            // "percentile", and a child built as (method, "25", 25) gives "25" through its key.
            return resourceKey.equals("percentile") && getValue() != -1 ? String.valueOf(getValue()) :
                    resourceKey;
        }
    }
}
