/*
 * Shows a non-modal tool window with a check-box tree of the plotted time series, grouped per
 * plot, and keeps the sets of hidden and visible series that the caller reads back. A call to
 * update(arrays, markers, sets, statisticsSets) rebuilds the tree through createTree and
 * createNode. A check-box change runs collectInvisibleHeaders and updateInvisibleSets, which
 * rewrite the shared set fields, and then notifies the registered ActionListener. The lower panel
 * turns a user formula into an OnTheFlyTimeSeries entry. The caller then uses
 * addOnTheFlyTimeSeriesSources, addOnTheFlyInvisibleTimeSeriesSources and addOnTheFlyTimeSeries to
 * load the source series and compute the derived arrays. The set fields, the two node maps and
 * everyBaseSetUnique are shared by the tree-building and the check-box code.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.OnTheFlyFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableModelUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableExpression;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableModel;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.ParameterGroups;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.nfunk.jep.ParseException;

public class TimeSeriesVisibilityDialog extends JDialog {
    /**
     * The bundle is resolved through the package of TimeSeriesDialog, which is this class's own
     * package because it is used without an import.
     */
    private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    /**
     * Legend icons are 20 by 10 pixels; marker images larger than this on either axis are scaled
     * down in createMarkerIcon.
     */
    private static final int DEFAULT_ICON_HEIGHT = 10;
    private static final int DEFAULT_ICON_WIDTH = 20;
    private final FewsEnvironment environment;

    /**
     * Maps a plot key to its top-level group node. It compares keys by identity, so two equal but
     * distinct key objects give two separate plot groups. It is cleared on every update.
     */
    private final Map<Object, CheckBoxGroupTreeNode> nodeMap = new IdentityHashMap<>(5);
    /**
     * Maps a (plot key, set description) pair to the sub-group that holds additional-location
     * series inside one plot. Unlike nodeMap it uses the Box's equals and hashCode.
     */
    private final Map<Box<Object, String>, CheckBoxGroupTreeNode> groupNodeMap = new HashMap<>(5);

    /**
     * The tree starts with no model; resetCollapsedGroups installs one built on rootNode.
     */
    private final JCheckBoxTree tree = new JCheckBoxTree(null);
    private final TimeSeriesTableBean timeSeriesScalarTableBean;
    /**
     * Hidden root, since the tree is set to not show its root; a new one is created on each
     * update.
     */
    private CheckBoxGroupTreeNode rootNode = null;

    private final TSDChartOptions tsdChartOptions;
    /**
     * Notified after each check-box change and after an on-the-fly series is added or removed;
     * while null, these changes notify nothing.
     */
    private ActionListener actionListener = null;

    /**
     * Hidden non-statistic sets. Depending on everyBaseSetUnique, entries are base sets or
     * location-specific sets; update only adds to it.
     */
    private final Set<TimeSeriesSet> invisibleSets = new HashSet<>();
    /**
     * Sources of on-the-fly formulas that the user checked. isInvisible reports these as shown
     * even if they are also in a hidden set.
     */
    private final Set<TimeSeriesSet> visibleOnTheFlySourceSets = new HashSet<>();
    /**
     * Sources needed by on-the-fly formulas that are not part of the normal display, so they are
     * hidden until the user checks them.
     */
    private final Set<TimeSeriesSet> invisibleOnTheFlySourceSets = new HashSet<>();
    /**
     * Recomputed in each update before the tree is built. When true, visibility of plain sets is
     * tracked per base set rather than per location.
     */
    private boolean everyBaseSetUnique = false;
    private final TimeSeriesChartBean timeSeriesChartBean;

    /**
     * Hidden sets for statistic headers, kept apart from invisibleSets.
     */
    private final Set<TimeSeriesSet> invisibleStatisticsSets = new HashSet<>();
    /**
     * Additional-location sets that the user checked; filled by updateInvisibleSetsForAdditional.
     */
    private final Set<TimeSeriesSet> visibleAdditionalSets = new HashSet<>();
    /**
     * Same as visibleAdditionalSets, but for statistic headers.
     */
    private final Set<TimeSeriesSet> visibleAdditionalStatisticsSets = new HashSet<>();
    /**
     * The three input fields are created in initOnTheFlyOptionsPanel and read by
     * addOnTheFlyActionListener.
     */
    private JTextField formulaBox = null;
    private JTextField nameInputField = null;
    private JComboBox<ParameterGroup> parameterGroupInputField = null;
    /**
     * On-the-fly series in the order they were added; empty until the add button succeeds.
     */
    private final List<OnTheFlyTimeSeries> onTheFlyTimeSeries = new ArrayList<>();
    private JPanel onTheFlyOptionsPanel;
    private JButtonPanel onTheFlyButtonPanel;
    private JToggleButton showOnTheFlyPanelButton;
    private JPanel onTheFlyPanel;
    private BufferedImageIcon arrowUp;
    private BufferedImageIcon arrowDown = null;
    /**
     * The top half holds the tree and the bottom half the on-the-fly panel. The divider is kept at
     * size zero and is moved only by showOnTheFlyActionListener.
     */
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private JButton removeButton;

    /**
     * Builds the whole GUI and makes the dialog visible before returning. The environment is read
     * during construction to fill the parameter group box.
     */
    public TimeSeriesVisibilityDialog(JFrame owner, String title,
                                      TimeSeriesChartBean timeSeriesChartBean,
                                      TimeSeriesTableBean timeSeriesScalarTableBean,
                                      TSDChartOptions tsdChartOptions, FewsEnvironment environment) {
        // False makes the dialog non-modal, so the chart window stays usable while it is open.
        super(owner, false);
        // Only the chart options are checked here, because createNode and getSeriesCaption
        // dereference them for every series.
        if (tsdChartOptions == null) throw new IllegalArgumentException("chartOptions == null");
        this.timeSeriesChartBean = timeSeriesChartBean;
        this.timeSeriesScalarTableBean = timeSeriesScalarTableBean;
        this.tsdChartOptions = tsdChartOptions;
        this.environment = environment;
        initGui(title);
    }

    private void initGui(String title) {
        setTitle(title);
        getContentPane().setLayout(new BorderLayout());

        // The window-closing handler only hides the dialog, so the tree state, the sets and the
        // on-the-fly list survive until dispose is called.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        WindowUtils.changeToToolWindow(this);
        addWindowListener(new WindowClosingAdapter(event -> setVisible(false)));

        // Single selection keeps getSelectionPath unambiguous for the remove button and its
        // enabling logic.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setOpenIcon(null);
        tree.setClosedIcon(null);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // With a click count of 0, clicks on a row do not expand or collapse it; only the root
        // handles do.
        tree.setToggleClickCount(0);
        // Check-box toggles and row selection go to separate listeners: the first updates the
        // visibility sets, the second only enables the remove button.
        tree.addSelectionListener(this::checkBoxListener);
        tree.addTreeSelectionListener(this::selectionListener);

        add(splitPane, BorderLayout.CENTER);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(tree, null);
        topPanel.add(scrollPane, BorderLayout.CENTER);
        // With the divider at 1.0 and a size of 0, the bottom pane is pushed fully out of view and
        // cannot be dragged in.
        splitPane.add(topPanel, "top");
        splitPane.setDividerLocation(1.0);
        splitPane.setDividerSize(0);

        showOnTheFlyPanelButton = new JToggleButton();
        showOnTheFlyPanelButton.setSelected(false);
        showOnTheFlyPanelButton.setText(MESSAGES.getString("TimeSeriesVisibilityDialog.showOnTheFlyPanel"));
        // arrowUp marks the collapsed state and arrowDown the expanded state of the on-the-fly
        // panel.
        arrowUp = IconUtils.getIcon(getClass(), "icons", "arrowUp.png");
        arrowDown = IconUtils.getIcon(getClass(), "icons", "arrowDown.png");
        showOnTheFlyPanelButton.setIcon(arrowUp);
        showOnTheFlyPanelButton.addActionListener((this::showOnTheFlyActionListener));
        topPanel.add(showOnTheFlyPanelButton, BorderLayout.SOUTH);

        onTheFlyPanel = new JPanel();
        onTheFlyPanel.setLayout(new BorderLayout());
        // The options panel must exist before showOnTheFlyActionListener reads its preferred
        // height.
        initOnTheFlyOptionsPanel();
        onTheFlyPanel.add(onTheFlyOptionsPanel, BorderLayout.CENTER);
        initButtonPanel();
        onTheFlyPanel.add(onTheFlyButtonPanel, BorderLayout.SOUTH);
        // Starts hidden, matching the toggle button, which starts unselected.
        onTheFlyPanel.setVisible(false);
        splitPane.add(onTheFlyPanel, "bottom");

        // pack must run before centerToOwner so that the dialog's size is known when it is
        // centered.
        pack();

        WindowUtils.centerToOwner(this);
        setVisible(true);
    }


    private void initOnTheFlyOptionsPanel() {
        this.onTheFlyOptionsPanel = new JPanel();
        onTheFlyOptionsPanel.setLayout(new BorderLayout());
        JLabel nameLabel = new JLabel(MESSAGES.getString("TimeSeriesVisibilityDialog.name"));
        nameLabel.setToolTipText(MESSAGES.getString("TimeSeriesVisibilityDialog.nameToolTip"));
        JLabel parameterGroupLabel = new JLabel(MESSAGES.getString("TimeSeriesVisibilityDialog.parameterGroup"));
        parameterGroupLabel.setToolTipText(MESSAGES.getString("TimeSeriesVisibilityDialog.parameterGroupToolTip"));
        JLabel formulaLabel = new JLabel(MESSAGES.getString("TimeSeriesVisibilityDialog.formula"));
        formulaLabel.setToolTipText(MESSAGES.getString("TimeSeriesVisibilityDialog.formulaToolTip"));
        JLabel[] labels = {nameLabel, parameterGroupLabel, formulaLabel};

        // All three inputs get the same preferred width so that they line up in one column.
        int inputFieldWidth = 200;
        nameInputField = initTextInputField(inputFieldWidth);
        parameterGroupInputField = initParameterGroupInputField(inputFieldWidth);
        formulaBox = initTextInputField(inputFieldWidth);
        // Labels and inputs are paired by array position: name, parameter group, formula.
        JPanel alignLabelsAndInputs = SwingUtils.alignLabelsAndInputs(labels, new Component[]{nameInputField, parameterGroupInputField, formulaBox});
        // The left-aligned FlowLayout keeps the aligned grid at its preferred width instead of
        // letting BorderLayout.NORTH stretch it across the panel.
        JPanel wrapperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        wrapperPanel.add(alignLabelsAndInputs);
        onTheFlyOptionsPanel.add(wrapperPanel, BorderLayout.NORTH);
    }

    private void initButtonPanel() {
        // Buttons are aligned to the west of the panel.
        onTheFlyButtonPanel = new JButtonPanel(onTheFlyPanel.getRootPane(), BorderLayout.WEST);
        onTheFlyButtonPanel.addButton(this::addOnTheFlyActionListener,
                                      MESSAGES.getString("TimeSeriesVisibilityDialog.addOnTheFly"))
                           .setToolTipText(MESSAGES.getString("TimeSeriesVisibilityDialog.addOnTheFlyToolTip"));
        // The remove button is kept in a field so that selectionListener can enable it.
        this.removeButton = onTheFlyButtonPanel.addButton(this::removeOnTheFlyActionListener,
                                                          MESSAGES.getString("TimeSeriesVisibilityDialog.removeOnTheFly"));
        removeButton.setToolTipText(MESSAGES.getString("TimeSeriesVisibilityDialog.removeOnTheFlyToolTip"));
        // Stays disabled until a tree row carrying an on-the-fly function is selected.
        removeButton.setEnabled(false);
    }

    /**
     * Validates the name and the formula, parses the formula against the scalar table model, and
     * stores the result as a new on-the-fly series. Each failure shows a message and returns with
     * the inputs left in place so the user can correct them.
     */
    private void addOnTheFlyActionListener(ActionEvent ae) {
        String name = nameInputField.getText();
        if (name == null || name.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please fill in a name");
            return;
        }
        // May be null if the region has no parameter groups; createOnTheFlyTimeSeriesSet later
        // needs a group that has at least one parameter.
        ParameterGroup parameterGroup = (ParameterGroup) parameterGroupInputField.getSelectedItem();
        String formula = formulaBox.getText();
        if (formula == null || formula.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please fill in a formula");
            return;
        }
        TimeSeriesTableModel timeSeriesTableModel = timeSeriesScalarTableBean.getTimeSeriesTableModel();
        TimeSeriesTableExpression expression;
        try {
            // A ParseException from an unknown column or bad syntax is shown to the user and
            // nothing is stored.
            expression = new TimeSeriesTableExpression(timeSeriesTableModel, formula, true);
        } catch (ParseException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            return;
        }

        // The stored formula is the expression's tag text. Its @i@ placeholders are replaced later
        // in createOnTheFlyTimeSeriesArray by the current column names.
        String tagText = expression.getTagText();
        OnTheFlyTimeSeries onTheFlyTimeSeries = new OnTheFlyTimeSeries(name, tagText, parameterGroup, expression);
        this.onTheFlyTimeSeries.add(onTheFlyTimeSeries);
        // The inputs are cleared only after a successful parse; the parameter group selection is
        // kept.
        formulaBox.setText("");
        nameInputField.setText("");
        // Notifies the listener so that the caller can recompute the arrays, which now include the
        // new series.
        update();
    }

    /**
     * Shows or hides the bottom panel and moves the divider so that the panel gets exactly its
     * preferred height. For example, with a split pane 400 high, buttons 30 high and options 90
     * high, the divider goes to 400 - 120 = 280. Hiding puts it back at the bottom edge.
     */
    private void showOnTheFlyActionListener(ActionEvent ae) {
        boolean selected = showOnTheFlyPanelButton.isSelected();
        onTheFlyPanel.setVisible(selected);
        if (selected) {
            int height = (int) (onTheFlyButtonPanel.getPreferredSize().getHeight())
                    +(int) (onTheFlyOptionsPanel.getPreferredSize().getHeight());
            splitPane.setDividerLocation(splitPane.getHeight() - height);
            showOnTheFlyPanelButton.setIcon(arrowDown);
            showOnTheFlyPanelButton.setText(MESSAGES.getString("TimeSeriesVisibilityDialog.hideOnTheFlyPanel"));
        } else {
            splitPane.setDividerLocation(1.0);
            showOnTheFlyPanelButton.setIcon(arrowUp);
            showOnTheFlyPanelButton.setText(MESSAGES.getString("TimeSeriesVisibilityDialog.showOnTheFlyPanel"));
        }
    }

    /**
     * Removes the on-the-fly series whose function belongs to the selected tree row. Rows without
     * an on-the-fly function are rejected with a message.
     */
    private void removeOnTheFlyActionListener(ActionEvent ae) {
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) {
            JOptionPane.showMessageDialog(this, "Please select an 'on-the-fly' time series by it's label (in blue) from the visibility tree");
            return;
        }
        OnTheFlyFunction onTheFlyFunction = getOnTheFlyFunction(selectionPath);
        if (onTheFlyFunction == null) {
            JOptionPane.showMessageDialog(this, "Please select an 'on-the-fly' time series, recognizable from the formula in the legend");
            return;
        }
        // Matches by identity against the function object that the last computation stored on the
        // series, so every entry holding that object is removed.
        onTheFlyTimeSeries.removeIf(o -> o.onTheFlyFunction == onTheFlyFunction);

        update();
    }

    /**
     * Returns the on-the-fly function of the row at the path, or null for no path, a non-leaf row
     * or an ordinary series. It assumes that a CheckBoxTreeNode's user object is a SeriesNode, as
     * createNode builds them.
     */
    private static OnTheFlyFunction getOnTheFlyFunction(TreePath selectionPath) {
        if (selectionPath == null) return null;
        Object lastPathComponent = selectionPath.getLastPathComponent();
        if (!(lastPathComponent instanceof CheckBoxTreeNode)) return null;
        return getOnTheFlyFunctionType(((SeriesNode) ((CheckBoxTreeNode) lastPathComponent).getUserObject()).getHeader());
    }

    /**
     * Returns the function only when the header is a statistic header whose statistical function
     * is an OnTheFlyFunction; any other header gives null.
     */
    private static OnTheFlyFunction getOnTheFlyFunctionType(FewsTimeSeriesHeader header) {
        if (!(header instanceof FewsStatisticHeader)) return null;
        TimeSeriesStatisticalFunction timeSeriesStatisticalFunction = ((FewsStatisticHeader) header).getTimeSeriesStatisticalFunction();
        if (!(timeSeriesStatisticalFunction instanceof OnTheFlyFunction)) return null;
        return (OnTheFlyFunction) timeSeriesStatisticalFunction;
    }

    /**
     * Lists every parameter group of the region, sorted by lower-cased id. For example, ids b, A,
     * c come out as A, b, c. The width is fixed and the box's own preferred height is kept.
     */
    private JComboBox<ParameterGroup> initParameterGroupInputField(int inputFieldWidth) {
        ParameterGroups allParameterGroups = environment.getRegionConfig().getParameters().getGroups();
        ParameterGroup[] parameterGroups = ParameterGroup.clasz.newArrayFrom(allParameterGroups);
        Arrays.sort(parameterGroups, Comparator.comparing(group -> group.getId().toLowerCase()));
        JComboBox<ParameterGroup> parameterGroupSelectionBox = new JComboBox<>(parameterGroups);
        parameterGroupSelectionBox.setPreferredSize(new Dimension(inputFieldWidth, (int) parameterGroupSelectionBox.getPreferredSize().getHeight()));
        return parameterGroupSelectionBox;
    }

    /**
     * Keeps the field's natural preferred height and fixes only its width.
     */
    private static JTextField initTextInputField(int inputFieldWidth) {
        JTextField nameInputField = new JTextField();
        nameInputField.setPreferredSize(new Dimension(inputFieldWidth, (int) nameInputField.getPreferredSize().getHeight()));
        return nameInputField;
    }

    /**
     * Binds Escape in the whole window to the listener, using the listener itself as the action
     * key. A later call replaces the Escape entry, so the last listener added is the one that
     * runs.
     */
    public void addEscapeListener(ActionListener listener) {
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), listener);
        rootPane.getActionMap().put(listener, new ActionAdapter(listener));
    }

    /**
     * Fires the listener with this dialog as source, id 0 and an empty command; it does nothing
     * while no listener is set.
     */
    public void update() {
        if (actionListener != null) actionListener.actionPerformed(new ActionEvent(TimeSeriesVisibilityDialog.this, 0, ""));
    }

    @Override
    public void dispose() {
        // Clearing the listener first means later update() calls on the disposed dialog notify no
        // one.
        actionListener = null;
        super.dispose();
    }

    public void setActionListener(ActionListener actionListener) {this.actionListener = actionListener;}

    /**
     * Returns the live set rather than a copy; the caller sees later changes, and its own edits
     * affect this dialog.
     */
    Set<TimeSeriesSet> getInvisibleSets() {
        return invisibleSets;
    }

    /**
     * Live set of on-the-fly sources that are currently hidden.
     */
    Set<TimeSeriesSet> getInvisibleOnTheFlySourceSets() {
        return invisibleOnTheFlySourceSets;
    }

    /**
     * Live set of checked additional-location sets.
     */
    Set<TimeSeriesSet> getVisibleAdditionalSets() {
        return visibleAdditionalSets;
    }


    /**
     * Live set of checked additional-location statistic sets.
     */
    Set<TimeSeriesSet> getVisibleAdditionalStatisticsSets() {
        return visibleAdditionalStatisticsSets;
    }

    /**
     * Rebuilds the tree for a new set of arrays. The passed sets are added to the hidden sets and
     * nothing is removed, so earlier choices carry over. everyBaseSetUnique must be computed
     * before createTree, because createNode and isInvisible read it. resetCollapsedGroups runs
     * last: it reads the collapsed state from the old model and then installs the new one.
     */
    public void update(final TimeSeriesArrays arrays,
                       final Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markers,
                       final Set<TimeSeriesSet> timeSeriesSets,
                       final Set<TimeSeriesSet> timeSeriesStatisticsSets) {

        invisibleSets.addAll(timeSeriesSets);
        invisibleStatisticsSets.addAll(timeSeriesStatisticsSets);
        nodeMap.clear();
        groupNodeMap.clear();
        rootNode = new CheckBoxGroupTreeNode("invisible text");
        everyBaseSetUnique = FewsUtils.isEveryBaseSetUnique(FewsTimeSeriesHeaders.getHeaders(arrays));
        createTree(arrays, markers);
        setSelectedParameterGroup(arrays);
        resetCollapsedGroups();
    }

    /**
     * Preselects the parameter group of the first array's parameter in the on-the-fly panel; with
     * no arrays the selection stays as it was.
     */
    private void setSelectedParameterGroup(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        if (arrays.isEmpty()) {
            return;
        }
        String parameterId = arrays.get(0).getHeader().getParameterId();
        ParameterGroup parameterGroup = environment.getRegionConfig().getParameters().get(parameterId).getGroup();
        parameterGroupInputField.setSelectedItem(parameterGroup);
    }

    /**
     * Adds one tree node per displayed series. Marker series, which are the values of markers, are
     * filtered out and appear only as children beside their main series. Arrays are walked per
     * set, in order of first appearance. iplot numbers the plot groups from 1.
     */
    private void createTree(TimeSeriesArrays<FewsTimeSeriesHeader> arrays, Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markers) {
        int iplot = 1;
        Map<TimeSeriesSet, TimeSeriesArrays> arraysByTimeSeriesSet = groupByTimeSeriesSet(arrays
                .filterIfNeeded(o -> !markers.values().contains(o.getHeader())));
        FewsTimeSeriesHeader lastEnsembleHeader = null;
        // sets already added to the tree, so that every non-statistic set is added only once
        HashSet<TimeSeriesSet> filteredTimeSeriesSets = new HashSet<>(arraysByTimeSeriesSet.size());
        for (TimeSeriesArrays timeSeriesArrays : arraysByTimeSeriesSet.values()) {
            final int size = timeSeriesArrays.size();
            for (int j = 0; j < size; j++) {
                TimeSeriesArray<FewsTimeSeriesHeader> array = (TimeSeriesArray<FewsTimeSeriesHeader>) timeSeriesArrays.get(j);
                final FewsTimeSeriesHeader header = array.getHeader();
                // A main member resets the ensemble run. For a non-main member, only the first of
                // a consecutive run of the same ensemble gets a node. For example, main, A1, A2,
                // B1 produce nodes for main, A1 and B1. Groups differ by set and isSameEnsemble
                // compares sets, so a header from the previous group never continues a run.
                if (header.getEnsembleMember() == EnsembleMember.MAIN) {
                    lastEnsembleHeader = null;
                } else if (lastEnsembleHeader == null || !isSameEnsemble(lastEnsembleHeader, header)) {
                    lastEnsembleHeader = header;
                } else {
                    continue;
                }
                boolean isStatistic = header instanceof FewsStatisticHeader;
                if (!isStatistic) {
                    final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
                    // The key for de-duplication follows the visibility rule: the base set when
                    // every base set is unique and the set is not an additional one, otherwise the
                    // set for this header's location.
                    final boolean addAdditional = timeSeriesSet.getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
                    final TimeSeriesSet set = everyBaseSetUnique && !addAdditional ?
                            timeSeriesSet.getBaseTimeSeriesSet() :
                            timeSeriesSet.createForLocation(header.getLocation());
                    if (filteredTimeSeriesSets.contains(set)) continue;
                    filteredTimeSeriesSets.add(set);
                }
                // Null when the series has no marker series.
                FewsTimeSeriesHeader markerHeader = markers.get(header);
                iplot = createNode(iplot, array, header, markerHeader, isStatistic, arrays);
            }
        }
    }

    private void resetCollapsedGroups() {
        HashMap<String, String> collapsedGroups = getCollapsedGroups();
        tree.setModel(new DefaultTreeModel(rootNode));
        JTreeUtils.expandAll(tree);
        if (!collapsedGroups.isEmpty()) {
            // Collapsing a group removes its child rows, so the row count drops below n and the
            // last indices return null paths, which are skipped. The rows that follow a collapsed
            // group move up into the indices that are still to be visited.
            for (int i = 0, n = tree.getRowCount(); i < n; i++) {
                TreePath treePath = tree.getPathForRow(i);
                if (treePath == null) continue;
                TreeNode node = (TreeNode) treePath.getLastPathComponent();
                if (node.isLeaf()) continue;
                if (collapsedGroups.get(node.toString()) != null) tree.collapsePath(treePath);
            }
        }
    }

    /**
     * Places one series in its plot group and returns the next free plot number. The group comes
     * from the chart's plot key, or from the header itself when there is no key; a new group is
     * named with the current number and increments it. For example, keys K1, K1, K2 create groups
     * 1 and 2 and return 3.
     */
    private int createNode(int iplot, TimeSeriesArray array, FewsTimeSeriesHeader header, FewsTimeSeriesHeader markerHeader, boolean isStatistic, TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        Object key = tsdChartOptions.getPlotKey(array);
        if (key == null) key = header;
        CheckBoxGroupTreeNode node = nodeMap.get(key);
        boolean isNewNode = node == null;
        if (isNewNode) {
            node = new CheckBoxGroupTreeNode(new PlotNode(MESSAGES.getString("TimeSeriesVisibilityDialog.checkBoxGroupName") + iplot));
            rootNode.add(node);
            nodeMap.put(key, node);
            iplot++;
        }
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        boolean additionalSet = timeSeriesSet.getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
        if (additionalSet) {
            // Additional-location series go one level deeper, into a sub-group per set
            // description, and node now refers to that sub-group.
            node = insertAdditionalTimeSeriesAtSubNode(key, node, timeSeriesSet, header, isStatistic, isNewNode);
        }
        // Statistic headers are checked against the statistics set. The base-set comparison is
        // used only for plain sets when every base set is unique.
        boolean visible = !isInvisible(header, isStatistic ? invisibleStatisticsSets : invisibleSets, everyBaseSetUnique && !additionalSet);
        Icon icon = createIcon(array);
        String name = getSeriesCaption(arrays, header);
        if (markerHeader != null) {
            boolean markerVisible = !FewsUtils.isInvisible(markerHeader, isStatistic ? invisibleStatisticsSets : invisibleSets,
                    everyBaseSetUnique && !additionalSet);
            Icon icon1 = createMarkerIcon(markerHeader);
            String markerName = getSeriesCaption(arrays, markerHeader);
            // The marker row and its series row are added as siblings in the same group, not
            // nested.
            SeriesNode child = new SeriesNode(markerName, icon1, markerHeader);
            SeriesNode parent = new RotatedMarkersSeriesNode(name, icon, header, child);
            // The order matters: the parent's setSelected also sets the marker, so the marker's
            // own state must be applied after it.
            parent.setSelected(visible);
            child.setSelected(markerVisible);
            node.add(new CheckBoxTreeNode(parent, false));
            node.add(new CheckBoxTreeNode(child, false));
        } else {
            SeriesNode seriesNode = new SeriesNode(name, icon, header);
            seriesNode.setSelected(visible);
            node.add(new CheckBoxTreeNode(seriesNode, false));
        }
        // A group becomes checked as soon as one of its series is visible. It is never unchecked
        // here, so a group stays unchecked only when all of its series are hidden.
        Selectable parentNodeSelection = (Selectable) node.getUserObject();
        if (!parentNodeSelection.isSelected() && visible) {
            parentNodeSelection.setSelected(true);
        }
        return iplot;
    }

    /**
     * Tells whether a header is hidden. When the base-set rule applies and no on-the-fly source is
     * hidden, only the base set is looked up. Otherwise the location-specific set decides: a
     * checked on-the-fly source is shown, and the set is hidden if it is in the given sets or is a
     * hidden on-the-fly source.
     */
    public boolean isInvisible(FewsTimeSeriesHeader header, Set<TimeSeriesSet> timeSeriesSets, boolean baseSet) {
        if (baseSet && invisibleOnTheFlySourceSets.isEmpty()) {
            return timeSeriesSets.contains(header.getTimeSeriesSet().getBaseTimeSeriesSet());
        } else {
            TimeSeriesSet additionalSet = header.getTimeSeriesSet().createForLocation(header.getLocation());
            // a source made visible for an on-the-fly series is always shown
            if (visibleOnTheFlySourceSets.contains(additionalSet)) {
                return false;
            }
            return timeSeriesSets.contains(additionalSet) || invisibleOnTheFlySourceSets.contains(additionalSet);
        }
    }

    /**
     * The caption is the table column name of the series, a colon, and the chart caption without
     * forecast index, so the legend and the formula columns use the same names.
     */
    private String getSeriesCaption(TimeSeriesArrays<FewsTimeSeriesHeader> arrays, FewsTimeSeriesHeader header) {
        return getTableColumnName(arrays, header) + ": "
                + tsdChartOptions.getSeriesCaptionWithoutForecastIndex(header);
    }

    /**
     * Finds or creates the sub-group for a (plot key, set description) pair and returns it. It
     * also updates the plot group's check state: a new plot group takes this series' visibility,
     * and an existing one stays checked only if it was checked and this series is visible. For
     * example, a visible first series checks the group, and a later hidden series in a new
     * sub-group unchecks it.
     */
    private CheckBoxGroupTreeNode insertAdditionalTimeSeriesAtSubNode(Object key, CheckBoxGroupTreeNode subRootNode, TimeSeriesSet timeSeriesSet, FewsTimeSeriesHeader header, boolean isStatistic, boolean isNewNode) {
        String description = timeSeriesSet.getDescription();
        Box<Object, String> defaultBox = new Box<>(key, description);
        CheckBoxGroupTreeNode childNode = groupNodeMap.get(defaultBox);
        boolean visible = !FewsUtils.isInvisible(header, isStatistic ? invisibleStatisticsSets : invisibleSets, false);
        Selectable parentNodeSelection = (Selectable) subRootNode.getUserObject();
        if (childNode == null) {
            childNode = new CheckBoxGroupTreeNode(new PlotNode(description));
            CheckBoxGroupTreeNode oldNode = groupNodeMap.put(defaultBox, childNode);
            // Holds because the map lookup just above found no entry for this key.
            assert oldNode == null;
            subRootNode.add(childNode);
            parentNodeSelection.setSelected(isNewNode ? visible : visible && parentNodeSelection.isSelected());
        } else if (!visible && parentNodeSelection.isSelected()) {
            parentNodeSelection.setSelected(false);
        }
        return childNode;
    }

    /**
     * Groups the arrays by set and keeps the order of first appearance, and the input order inside
     * each group. For example, arrays of sets A, B, A give A with arrays 0 and 2, then B with
     * array 1.
     */
    private static Map<TimeSeriesSet, TimeSeriesArrays> groupByTimeSeriesSet(TimeSeriesArrays arrays) {
        int size = arrays.size();
        Map<TimeSeriesSet, TimeSeriesArrays> result = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray array = arrays.get(i);
            TimeSeriesSet timeSeriesSet = ((FewsTimeSeriesHeader) array.getHeader()).getTimeSeriesSet();
            if (result.containsKey(timeSeriesSet)) {
                TimeSeriesArrays list = result.get(timeSeriesSet);
                list.add(array);
            } else {
                TimeSeriesArrays list = new TimeSeriesArrays(array);
                result.put(timeSeriesSet, list);
            }
        }
        return result;
    }

    /**
     * Collects the captions of collapsed non-leaf rows of the current model, using the map as a
     * set. Groups are remembered by caption text, so groups with equal captions are restored
     * together.
     */
    private HashMap<String, String> getCollapsedGroups() {
        HashMap<String, String> collapsedGroups = new HashMap<>(4);
        for (int i = 0, n = tree.getRowCount(); i < n; i++) {
            TreePath treePath = tree.getPathForRow(i);
            TreeNode node = (TreeNode) treePath.getLastPathComponent();
            if (!node.isLeaf() && tree.isCollapsed(treePath)) {
                String key = node.toString();
                collapsedGroups.put(key, key);
            }
        }
        return collapsedGroups;
    }

    /**
     * Recomputes the visibility sets from the check boxes of the current tree. It visits the
     * series rows directly under each plot group and the series rows inside additional sub-groups;
     * the nesting is never deeper than these two levels.
     */
    private void collectInvisibleHeaders() {
        Iterator it = nodeMap.values().iterator();
        while (it.hasNext()) {
            CheckBoxGroupTreeNode subRootNode = (CheckBoxGroupTreeNode) it.next();
            for (int i = 0; i < subRootNode.getChildCount(); i++) {
                TreeNode childNode = subRootNode.getChildAt(i);
                if (childNode instanceof CheckBoxTreeNode) {
                    updateInvisibleSets((CheckBoxTreeNode) childNode);
                } else {
                    assert childNode instanceof CheckBoxGroupTreeNode;
                    CheckBoxGroupTreeNode treeNode = (CheckBoxGroupTreeNode) childNode;
                    for (int j = 0; j < treeNode.getChildCount(); j++) {
                        TreeNode subChildNode = treeNode.getChildAt(j);
                        assert subChildNode instanceof CheckBoxTreeNode;
                        updateInvisibleSets((CheckBoxTreeNode) subChildNode);
                    }
                }
            }
        }
    }

    /**
     * Writes one series row's check state into the sets. Plain sets use the same key rule as
     * createTree. Checking a row that is a hidden on-the-fly source moves it to the visible
     * sources, and unchecking moves it back, so isInvisible keeps honoring the user's choice.
     */
    private void updateInvisibleSets(CheckBoxTreeNode node) {
        SeriesNode nodeObject = (SeriesNode) node.getUserObject();
        FewsTimeSeriesHeader header = nodeObject.getHeader();
        boolean statisticsSet = header instanceof FewsStatisticHeader;
        Set<TimeSeriesSet> timeSeriesSets = statisticsSet ? invisibleStatisticsSets : invisibleSets;
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        if (timeSeriesSet.getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE) {
            updateInvisibleSetsForAdditional(nodeObject, header, timeSeriesSets, timeSeriesSet, statisticsSet);
        } else {
            TimeSeriesSet selectedSet = everyBaseSetUnique ? timeSeriesSet.getBaseTimeSeriesSet() : timeSeriesSet.createForLocation(header.getLocation());
            if (nodeObject.isSelected()) {
                if (invisibleOnTheFlySourceSets.contains(selectedSet)) {
                    invisibleOnTheFlySourceSets.remove(selectedSet);
                    visibleOnTheFlySourceSets.add(selectedSet);
                }
                timeSeriesSets.remove(selectedSet);
            } else {
                if (visibleOnTheFlySourceSets.contains(selectedSet)) {
                    visibleOnTheFlySourceSets.remove(selectedSet);
                    invisibleOnTheFlySourceSets.add(selectedSet);
                }
                timeSeriesSets.add(selectedSet);
            }
        }
    }

    /**
     * Additional sets are always keyed per location. Checking moves the set from the hidden set
     * into the visible-additional set, and unchecking does the reverse.
     */
    private void updateInvisibleSetsForAdditional(SeriesNode nodeObject, FewsTimeSeriesHeader header, Set<TimeSeriesSet> timeSeriesSets, TimeSeriesSet timeSeriesSet, boolean statisticsSet) {
        TimeSeriesSet locationSet = timeSeriesSet.createForLocation(header.getLocation());
        Set<TimeSeriesSet> additionalSets = statisticsSet ? visibleAdditionalStatisticsSets : visibleAdditionalSets;
        if (nodeObject.isSelected()) {
            timeSeriesSets.remove(locationSet);
            additionalSets.add(locationSet);
        } else {
            additionalSets.remove(locationSet);
            timeSeriesSets.add(locationSet);
        }
    }

    /**
     * The sets must be updated before the listener runs, because the listener reads them through
     * the getters.
     */
    private void checkBoxListener(JCheckBoxTree jCheckBoxTree) {
        collectInvisibleHeaders();
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, 0, ""));
        }
    }

    /**
     * Enables remove only for a row whose series carries an on-the-fly function; with no selection
     * it is disabled.
     */
    private void selectionListener(TreeSelectionEvent treeSelectionEvent) {
        TreePath selectionPath = tree.getSelectionPath();
        boolean enabled = getOnTheFlyFunction(selectionPath) != null;
        removeButton.setEnabled(enabled);
    }

    /**
     * Draws the chart's style for this series into a transparent 20 by 10 image. The icon is
     * created before the finally blocks dispose the graphics and flush the image.
     */
    private Icon createIcon(TimeSeriesArray array) {
        int width = DEFAULT_ICON_WIDTH;
        int height = DEFAULT_ICON_HEIGHT;
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        try {
            final Graphics2D g = bufferedImage.createGraphics();
            try {
                g.setBackground(ColorUtils.TRANSPARENT_COLOR);
                g.clearRect(0, 0, width, height);
                timeSeriesChartBean.getSeriesStyle(array).draw(g, new Rectangle(0, 0, width, height));
                return new BufferedImageIcon(bufferedImage);
            } finally {
                g.dispose();
            }
        } finally {
            bufferedImage.flush();
        }
    }

    /**
     * Returns the legend marker image as an icon. With no image it returns the invisible icon. An
     * image within 20 by 10 is used at its own size. A larger image is scaled by the smaller of
     * the two factors, keeping its aspect ratio, and centered on the other axis.
     */
    private Icon createMarkerIcon(FewsTimeSeriesHeader header) {
        BufferedImage markerImage = timeSeriesChartBean.getMarkerImageForLegend(header);
        if (markerImage == null) {
            return FewsIcons.INVISIBLE;
        } else {
            if (markerImage.getHeight() <= DEFAULT_ICON_HEIGHT && markerImage.getWidth() <= DEFAULT_ICON_WIDTH) {
                return new BufferedImageIcon(markerImage);
            } else {
                final BufferedImage bufferedImage = new BufferedImage(DEFAULT_ICON_WIDTH, DEFAULT_ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
                try {
                    final Graphics2D g = bufferedImage.createGraphics();
                    try {
                        double height = markerImage.getHeight();
                        double width = markerImage.getWidth();
                        double widthFactor = (double) DEFAULT_ICON_WIDTH / width;
                        double heightFactor = (double) DEFAULT_ICON_HEIGHT / height;
                        double scaleFactor;
                        double offsetX, offsetY;
                        // For example, a 40 by 40 marker gives width factor 0.5 and height factor
                        // 0.25. The scale is 0.25, so it is drawn 10 by 10 with offsetX (20 - 10)
                        // / 2 = 5 and offsetY 0.
                        if (heightFactor < widthFactor) {
                            scaleFactor = heightFactor;
                            offsetX = (DEFAULT_ICON_WIDTH - width * scaleFactor) / 2;
                            offsetY = 0;
                        } else {
                            scaleFactor = widthFactor;
                            offsetX = 0;
                            offsetY = (DEFAULT_ICON_HEIGHT - height * scaleFactor) / 2;
                        }
                        g.setBackground(ColorUtils.TRANSPARENT_COLOR);
                        g.clearRect(0, 0, DEFAULT_ICON_WIDTH, DEFAULT_ICON_HEIGHT);
                        // The translation is applied on top of the scale transform, so the offsets
                        // are in icon pixels, not image pixels.
                        g.translate(offsetX, offsetY);
                        final AffineTransform transform = AffineTransform.getScaleInstance(scaleFactor, scaleFactor);
                        g.drawImage(markerImage, transform, null);
                        g.translate(-offsetX, -offsetY);
                        return new BufferedImageIcon(bufferedImage);
                    } finally {
                        g.dispose();
                    }
                } finally {
                    bufferedImage.flush();
                }
            }
        }
    }


    /**
     * Two headers belong to one ensemble run when ensemble id, location, external forecast time,
     * module run and set all match. The member itself is not compared, so different members of one
     * run match.
     */
    private static boolean isSameEnsemble(FewsTimeSeriesHeader a, FewsTimeSeriesHeader b) {
        if (!a.getEnsembleMember().getEnsembleId().equals(b.getEnsembleMember().getEnsembleId())) return false;
        if (!a.getLocation().equals(b.getLocation())) return false;
        if (a.getExternalForecastTime() != b.getExternalForecastTime()) return false;
        if (!a.getModuleRunDescriptor().equals(b.getModuleRunDescriptor())) return false;
        if (!a.getTimeSeriesSet().equals(b.getTimeSeriesSet())) return false;
        return true;
    }

    Set<TimeSeriesSet> getInvisibleStatisticsSets() {
        return invisibleStatisticsSets;
    }

    /**
     * Appends one computed array per on-the-fly series to the caller's arrays, skipping series
     * with no source arrays. A series whose visible flag is false also adds its set to
     * timeSeriesSets.
     */
    public void addOnTheFlyTimeSeries(TimeSeriesArrays<FewsTimeSeriesHeader> arrays, Set<TimeSeriesSet> timeSeriesSets, TimeSeriesView view, RegionConfig config) {

        for (OnTheFlyTimeSeries series : this.onTheFlyTimeSeries) {
            TimeSeriesArray<FewsTimeSeriesHeader> onTheFlyArray = createOnTheFlyTimeSeriesArray(arrays, series, view, config);
            if (onTheFlyArray == null) {
                continue;
            }
            arrays.add(onTheFlyArray);
            if (!series.visible) {
                timeSeriesSets.add(onTheFlyArray.getHeader().getTimeSeriesSet());
            }
        }
    }

    private static TimeSeriesArray<FewsTimeSeriesHeader> createOnTheFlyTimeSeriesArray(TimeSeriesArrays<FewsTimeSeriesHeader> arrays, OnTheFlyTimeSeries onTheFlyTimeSeries,
                                                                                       TimeSeriesView view, RegionConfig config) {

        String functionFormula = onTheFlyTimeSeries.formula;

        try {
            int size = onTheFlyTimeSeries.timeSeriesTableExpression.getTimeSeriesSetsSize();
            for (int i = 0; i < size; i++) {
                TimeSeriesArray<FewsTimeSeriesHeader> sourceArray = onTheFlyTimeSeries.timeSeriesTableExpression.getArray(i);
                FewsTimeSeriesHeader header = sourceArray.getHeader();
                TimeSeriesArray<FewsTimeSeriesHeader> array = view.readOne(onTheFlyTimeSeries.timeSeriesTableExpression.getTimeSeriesSet(i)
                        .createForLocation(header.getLocation()));
                onTheFlyTimeSeries.timeSeriesTableExpression.setArray(i, array);
                String replacementExpression = getTableColumnName(arrays, header);
                assert replacementExpression != null;
                functionFormula = functionFormula.replaceAll("@" + i + "@", replacementExpression);
            }
        } catch (DataStoreException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        // With no source arrays there is nothing to evaluate, and the caller skips the series.
        if (onTheFlyTimeSeries.timeSeriesTableExpression.getArraysSize() == 0) {
            return null;
        }
        TimeSeriesArray<FewsTimeSeriesHeader> headerTimeSeriesArray = onTheFlyTimeSeries.timeSeriesTableExpression.getArray(0);

        // The set is created once and then reused from the series, while a new function object is
        // stored on each call.
        TimeSeriesSet onTheFlyTimeSeriesSet = getOnTheFlyTimeSeriesSet(onTheFlyTimeSeries, config);
        OnTheFlyFunction function = new OnTheFlyFunction(functionFormula);
        onTheFlyTimeSeries.setOnTheFlyFunction(function);
        onTheFlyTimeSeries.setOnTheFlyTimeSeriesSet(onTheFlyTimeSeriesSet);

        FewsStatisticHeader header = createOnTheFlyHeader(functionFormula, view, function, onTheFlyTimeSeriesSet);
        // The result takes its value type from the first source array. It uses an irregular time
        // step because values exist only at the times the sources share.
        TimeSeriesArray<FewsTimeSeriesHeader> result = new TimeSeriesArray<>(headerTimeSeriesArray.getType(), header,
                IrregularTimeStep.INSTANCE);
        long[] commonTimesArray = onTheFlyTimeSeries.timeSeriesTableExpression.getCommonTimesArray(headerTimeSeriesArray);
        for (long commonTime : commonTimesArray) {
            result.putValue(commonTime, getFloatValue(onTheFlyTimeSeries, commonTime));
        }
        return result;
    }

    /**
     * A null or non-numeric result of the expression becomes NaN, so a gap in the data leaves a
     * gap in the output.
     */
    private static float getFloatValue(OnTheFlyTimeSeries onTheFlyTimeSeries, long commonTime) {
        Object value = onTheFlyTimeSeries.timeSeriesTableExpression.getValue(commonTime);
        return !(value instanceof Number) ? Float.NaN : ((Number) value).floatValue();
    }

    /**
     * Returns the set cached on the series; on first use it derives one from the expression's
     * first set.
     */
    private static TimeSeriesSet getOnTheFlyTimeSeriesSet(OnTheFlyTimeSeries onTheFlyTimeSeries, RegionConfig config) {
        if (onTheFlyTimeSeries.getOnTheFlyTimeSeriesSet() != null) {
            return onTheFlyTimeSeries.getOnTheFlyTimeSeriesSet();
        } else {
            return createOnTheFlyTimeSeriesSet(onTheFlyTimeSeries, config, onTheFlyTimeSeries.timeSeriesTableExpression.getTimeSeriesSet(0));
        }
    }


    /**
     * Finds the first array whose header has the same class and the same set at the same location,
     * and returns the table column name for its index. Statistic headers must also have an equal
     * function and an equal function label. It returns null when nothing matches.
     */
    private static String getTableColumnName(TimeSeriesArrays<FewsTimeSeriesHeader> arrays, FewsTimeSeriesHeader header) {
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet().createForLocation(header.getLocation());
        for (int i = 0; i < arrays.size(); i++) {
            FewsTimeSeriesHeader nextHeader = arrays.get(i).getHeader();
            if (nextHeader.getClass() != header.getClass()) {
                continue;
            }
            if (header instanceof FewsStatisticHeader) {
                FewsStatisticHeader statisticHeader = (FewsStatisticHeader) header;
                TimeSeriesStatisticalFunction function = statisticHeader.getTimeSeriesStatisticalFunction();

                FewsStatisticHeader nextStatisticHeader = (FewsStatisticHeader) nextHeader;
                TimeSeriesStatisticalFunction nextFunction = nextStatisticHeader.getTimeSeriesStatisticalFunction();
                if (!function.equals(nextFunction) || !statisticHeader.getFunctionLabel().equals(nextStatisticHeader.getFunctionLabel())) {
                    continue;
                }
            }
            TimeSeriesSet nextTimeSeriesSet = nextHeader.getTimeSeriesSet().createForLocation(nextHeader.getLocation());
            if (nextTimeSeriesSet.equals(timeSeriesSet)) {
                return TableModelUtils.getColumnName(i);
            }
        }
        return null;
    }

    /**
     * Derives the output set from the first source set. The location is temporary and its id and
     * name are both the user-given name. The parameter is temporary and takes the id of the chosen
     * group's first parameter, with the group id as its name and short name. The module instance
     * is a temporary "On-the-fly" one, created if absent. The group must be non-null and hold at
     * least one parameter.
     */
    private static TimeSeriesSet createOnTheFlyTimeSeriesSet(OnTheFlyTimeSeries onTheFlyTimeSeries, RegionConfig config, TimeSeriesSet timeSeriesSet) {
        Parameter.Builder builder = config.getParameters().createTemporaryParameterBuilder();
        TimeSeriesSet onTheFlyTimeSeriesSet = timeSeriesSet.createForLocation(config.getLocations().createTemporaryLocationBuilder()
                .setId(onTheFlyTimeSeries.name)
                .setName(onTheFlyTimeSeries.name).build());
        Parameter parameter = builder.setParameterGroup(onTheFlyTimeSeries.group)
                .setId(onTheFlyTimeSeries.group.getParameters().get(0).getId())
                .setName(onTheFlyTimeSeries.group.getId())
                .setShortName(onTheFlyTimeSeries.group.getId()).build();
        ModuleInstanceDescriptor moduleInstanceDescriptor = config.getModuleInstanceDescriptors().addTemporaryIfAbsent("On-the-fly");
        return onTheFlyTimeSeriesSet.toBuilder()
                .setParameter(parameter)
                .setModuleInstanceDescriptors(moduleInstanceDescriptor)
                .setTimeSeriesType(TimeSeriesType.TEMPORARY)
                .setEnsembleSelection(EnsembleSelection.ONLY_MAIN)
                .setSynchLevel(9)
                .build();
    }

    /**
     * Wraps the view's header for the output set in a statistic header that carries the on-the-fly
     * function, which is how getOnTheFlyFunctionType later recognizes these rows.
     */
    private static FewsStatisticHeader createOnTheFlyHeader(String functionFormula, TimeSeriesView view, OnTheFlyFunction function, TimeSeriesSet onTheFlyTimeSeriesSet) {
        try {
            FewsTimeSeriesHeader baseHeader = view.createTimeSeriesHeader(onTheFlyTimeSeriesSet);
            return new FewsStatisticHeader(baseHeader, function, functionFormula, "");
        } catch (DataStoreException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }


    /**
     * Adds to headers every source of every on-the-fly series that is not yet in it, so the caller
     * also reads the sources. An existing source array supplies its own header; otherwise a header
     * is created for the expression's set.
     */
    public void addOnTheFlyTimeSeriesSources(TimeSeriesView timeSeriesView, FewsTimeSeriesHeaders headers) throws DataStoreException {
        for (OnTheFlyTimeSeries series : this.onTheFlyTimeSeries) {
            int size = series.timeSeriesTableExpression.getArraysSize();
            for (int i = 0; i < size; i++) {
                TimeSeriesArray<FewsTimeSeriesHeader> header = series.timeSeriesTableExpression.getArray(i);
                FewsTimeSeriesHeader previousHeader = null;
                TimeSeriesSet timeSeriesSet;
                // A source with no array yet has no header, so presence is tested by set alone.
                if (header != null) {
                    previousHeader = header.getHeader();
                    timeSeriesSet = previousHeader.getTimeSeriesSet();
                } else {
                    timeSeriesSet = series.timeSeriesTableExpression.getTimeSeriesSet(i);
                }

                if (!isAlreadyPresent(headers, previousHeader, timeSeriesSet)) {
                    headers.add(previousHeader == null ? timeSeriesView.createTimeSeriesHeader(timeSeriesSet) : previousHeader);
                }
            }
        }
    }

    /**
     * Tracks which on-the-fly sources are displayed only because a formula needs them. A source
     * already in headers is dropped from both source sets. A missing source becomes hidden unless
     * the user has checked it. Each source array must exist here, because its header is read
     * directly.
     */
    public void addOnTheFlyInvisibleTimeSeriesSources(Set<TimeSeriesSet> timeSeriesSets, FewsTimeSeriesHeaders headers) {
        for (OnTheFlyTimeSeries series : this.onTheFlyTimeSeries) {
            int size = series.timeSeriesTableExpression.getArraysSize();
            for (int i = 0; i < size; i++) {
                FewsTimeSeriesHeader header = series.timeSeriesTableExpression.getArray(i).getHeader();
                TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
                if (isAlreadyPresent(headers, header)) {
                    visibleOnTheFlySourceSets.remove(timeSeriesSet);
                    invisibleOnTheFlySourceSets.remove(timeSeriesSet);
                } else {
                    if (!visibleOnTheFlySourceSets.contains(timeSeriesSet)) {
                        invisibleOnTheFlySourceSets.add(timeSeriesSet);
                    }
                }
            }
        }
    }

    /**
     * Uses the header's original location when a header is known, otherwise the given set as it
     * stands.
     */
    private static boolean isAlreadyPresent(FewsTimeSeriesHeaders headers, FewsTimeSeriesHeader previousHeader, TimeSeriesSet timeSeriesSet) {
        return previousHeader == null ? isAlreadyPresent(headers, timeSeriesSet) : isAlreadyPresent(headers, previousHeader);
    }

    /**
     * Presence is judged by the set combined with the original location, not by header identity.
     */
    private static boolean isAlreadyPresent(FewsTimeSeriesHeaders headers, FewsTimeSeriesHeader header) {
        return isAlreadyPresent(headers, header.getTimeSeriesSet()
                .createForLocation(header.getOriginalLocation()));
    }

    /**
     * Linear scan that rebuilds each header's location-specific set from its original location
     * before comparing.
     */
    private static boolean isAlreadyPresent(FewsTimeSeriesHeaders headers, TimeSeriesSet timeSeriesSet) {
        for (int i = 0; i < headers.size(); i++) {
            FewsTimeSeriesHeader otherHeader = headers.get(i);
            if (timeSeriesSet.equals(otherHeader.getTimeSeriesSet()
                    .createForLocation(otherHeader.getOriginalLocation()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True from the first successful add until every series has been removed.
     */
    public boolean containsOnTheFlySeries() {
        return !onTheFlyTimeSeries.isEmpty();
    }

    private static final class OnTheFlyTimeSeries {

        private final String name;
        private final String formula;
        private final ParameterGroup group;
        private final TimeSeriesTableExpression timeSeriesTableExpression;
        private boolean visible = true;
        private OnTheFlyFunction onTheFlyFunction = null;
        private TimeSeriesSet onTheFlyTimeSeriesSet;

        private OnTheFlyTimeSeries(String name, String formula, ParameterGroup group, TimeSeriesTableExpression timeSeriesTableExpression) {
            this.name = name;
            this.formula = formula;
            this.group = group;
            this.timeSeriesTableExpression = timeSeriesTableExpression;
        }


        public void setOnTheFlyFunction(OnTheFlyFunction onTheFlyFunction) {
            this.onTheFlyFunction = onTheFlyFunction;
        }

        public void setOnTheFlyTimeSeriesSet(TimeSeriesSet onTheFlyTimeSeriesSet) {
            this.onTheFlyTimeSeriesSet = onTheFlyTimeSeriesSet;
        }

        public TimeSeriesSet getOnTheFlyTimeSeriesSet() {
            return onTheFlyTimeSeriesSet;
        }
    }

    /**
     * User object of a plot group or additional sub-group. It starts unchecked and is checked by
     * createNode or insertAdditionalTimeSeriesAtSubNode. Its name is also the key used to restore
     * collapsed groups.
     */
    public static class PlotNode implements Selectable {

        private final String name;
        private boolean selected = false;

        public PlotNode(String name) {
            this.name = name;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * User object of a series row. It starts checked, and its header drives visibility updates and
     * on-the-fly detection. The icon comes from createIcon or createMarkerIcon.
     */
    private static class SeriesNode implements Selectable, IconProvider {

        private final String name;
        private final Icon icon;
        private boolean selected = true;
        private FewsTimeSeriesHeader header = null;

        SeriesNode(String name, Icon icon, FewsTimeSeriesHeader seriesHeader) {
            this.name = name;
            this.icon = icon;
            this.header = seriesHeader;
        }

        public FewsTimeSeriesHeader getHeader() {
            return header;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public Icon getIcon() {
            return icon;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Series row that owns a marker row: checking or unchecking it does the same to the marker,
     * while the marker can still be toggled alone. The super constructor does not call
     * setSelected, so the marker field is set before the override can run.
     */
    private static class RotatedMarkersSeriesNode extends SeriesNode {

        SeriesNode markerSeriesNode = null;

        RotatedMarkersSeriesNode(String name, Icon icon, FewsTimeSeriesHeader seriesHeader, SeriesNode markerSeriesNode) {
            super(name, icon, seriesHeader);
            this.markerSeriesNode = markerSeriesNode;
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            markerSeriesNode.setSelected(selected);
        }
    }
}
