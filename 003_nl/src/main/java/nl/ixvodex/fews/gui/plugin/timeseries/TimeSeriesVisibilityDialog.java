/*
 * Shows a non-modal dialog with a check-box tree for switching a chart's series on and off,
 * grouped per plot, and lets the user define on-the-fly series computed from a formula over other
 * series. update(...) rebuilds the tree from the current series and from the sets already marked
 * invisible. Checking or unchecking nodes rewrites the invisible and visible set fields, then the
 * registered action listener is notified so its owner can redraw and read those sets back through
 * the package getters. On-the-fly definitions are kept in a list: the public addOnTheFly...
 * methods take the caller's view and headers, read source data, evaluate each expression into a
 * new series and track which source series should be hidden. Definitions can be exported to and
 * imported from XML through Castor.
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
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeries;
import nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeriesDefinitionComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.OnTheFlyFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableModelUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableExpression;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableModel;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WCFileUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.ParameterGroups;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.OverrideEqualsWrapper;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Marshaller;
import org.nfunk.jep.ParseException;

/**
 * The dialog is non-modal, and closing it only hides it. The same instance, with its on-the-fly
 * list and its visibility sets, therefore survives being reopened. Visibility is stored as wrapped
 * TimeSeriesSet keys in the set fields below, not in the tree nodes. The tree is rebuilt from
 * those sets on every update(...).
 */
public class TimeSeriesVisibilityDialog extends JDisposableDialog {
    private static final Logger log = LogManager.getLogger();

    /**
     * Size in pixels of the legend icons. createIcon draws into exactly this area, and
     * createMarkerIcon shrinks larger marker images to fit within it.
     */
    private static final int DEFAULT_ICON_HEIGHT = 10;
    private static final int DEFAULT_ICON_WIDTH = 20;

    /**
     * Supplies the region config, used for parameter groups, import and temporary sets, and the
     * time zone used when importing.
     */
    final private FewsEnvironment environment;
    /**
     * Plot group nodes under the hidden root, keyed by the chart's plot key or, when there is
     * none, by the header. The map compares keys by identity, so two equal but distinct key
     * objects get separate groups. It is cleared at the start of each update(...).
     */
    final private Map<Object, CheckBoxGroupTreeNode> nodeMap = new IdentityHashMap<>(5);
    /**
     * Sub-group nodes for series whose set has a location selection filter, keyed by the pair of
     * plot key and set description. HashMap uses Box equality here, so equal pairs share one
     * sub-group. Like nodeMap, it is cleared on each update(...).
     */
    final private Map<Box<Object, String>, CheckBoxGroupTreeNode> groupNodeMap = new HashMap<>(5);
    final private JCheckBoxTree tree = new JCheckBoxTree(null);

    /**
     * Hidden root of the current tree model, replaced by a fresh node on every update(...).
     */
    private CheckBoxGroupTreeNode rootNode = null;
    /**
     * Required (checked in the constructor), because createNode gets plot keys from it and
     * getSeriesCaption gets captions from it.
     */
    private final TSDChartOptions tsdChartOptions;
    /**
     * Told with an empty ActionEvent whenever visibility or the on-the-fly list changes. It is set
     * to null by dispose so that no callback reaches the owner afterwards.
     */
    private ActionListener actionListener = null;

    /**
     * Wrapped sets of regular series that are hidden. When everyBaseSetUnique holds, the key is
     * the base set; otherwise it is the per-header set from createUniqueTimeSeriesSetForHeader.
     * update(...) merges its argument into this set rather than replacing it.
     */
    private final Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleSets = new HashSet<>();
    /**
     * In case of EveryBaseSetUnique we must remember the source sets of activated
     * on-the-fly series, so we can disable them if de-activated again.
     *
     * @see #invisibleSets
     */
    private final Set<OverrideEqualsWrapper<TimeSeriesSet>> visibleOnTheFlySourceSets = new HashSet<>();
    /**
     * Source sets of on-the-fly expressions that are not otherwise part of the chart and are
     * hidden. updateInvisibleSets moves a key from here to visibleOnTheFlySourceSets when the user
     * checks it, and back when it is unchecked.
     */
    private final Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleOnTheFlySourceSets = new HashSet<>();
    /**
     * Recomputed by each update(...). It is false whenever any on-the-fly series exist, so all
     * keys are then per-header sets.
     */
    private boolean everyBaseSetUnique = false;
    private final TimeSeriesChartBean timeSeriesChartBean;
    /**
     * Counterpart of invisibleSets for statistics headers. Its keys also carry the distinct
     * statistics label as description, so two statistics on the same set are kept apart.
     */
    private final Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleStatisticsSets = new HashSet<>();

    /**
     * Series from location-filtered sets that the user switched on. They are recorded here as well
     * as being removed from invisibleSets, so the owner can tell an explicit choice from a
     * default.
     */
    private final Set<OverrideEqualsWrapper<TimeSeriesSet>> visibleAdditionalSets = new HashSet<>();
    private final Set<OverrideEqualsWrapper<TimeSeriesSet>> visibleAdditionalStatisticsSets = new HashSet<>();
    private final TimeSeriesTableBean timeSeriesScalarTableBean;
    private JTextField formulaBox = null;
    private JTextField nameInputField = null;
    private JComboBox<ParameterGroup> parameterGroupInputField = null;
    /**
     * On-the-fly definitions in the order they were added or imported. Each entry is evaluated by
     * addOnTheFlyTimeSeries and matched by identity of its function when removed.
     */
    private final List<OnTheFlyTimeSeries> onTheFlyTimeSeries = new ArrayList<>();
    private JPanel onTheFlyOptionsPanel;
    private JButtonPanel onTheFlyButtonPanel;
    private JToggleButton showOnTheFlyPanelButton;
    private JPanel onTheFlyPanel;
    private BufferedImageIcon arrowUp; // Used for the showOnTheFlyPanelButton
    private BufferedImageIcon arrowDown = null; // Used for the showOnTheFlyPanelButton
    /**
     * The top side holds the tree panel and the bottom side holds the on-the-fly panel. A divider
     * at 1.0 with size 0 hides the bottom side until the toggle button opens it.
     */
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private JButton removeButton;
    private JButton exportButton;

    /**
     * Receives the header of a series row the user clicks outside its checkbox. It is set by
     * setSelectionActionListener.
     */
    private Consumer<FewsTimeSeriesHeader> selectionConsumer;
    /**
     * Holds the last node of the selection taken before the model is replaced, not a full path.
     * resetCollapsedGroups restores it by comparing display text.
     */
    private TreeNode previousSelectionPath;

    public TimeSeriesVisibilityDialog(final JFrame frame,
                                      final String title,
                                      final TimeSeriesChartBean timeSeriesChartBean,
                                      final TimeSeriesTableBean timeSeriesScalarTableBean,
                                      final TSDChartOptions tsdChartOptions,
                                      final FewsEnvironment environment) {
        // The false argument makes the dialog non-modal, so the chart stays usable while it is
        // open.
        super(frame, false);
        // Only the chart options are checked for null. The other arguments are used as given.
        if (tsdChartOptions == null)
            throw new IllegalArgumentException("chartOptions == null");
        this.timeSeriesChartBean = timeSeriesChartBean;
        this.timeSeriesScalarTableBean = timeSeriesScalarTableBean;
        this.tsdChartOptions = tsdChartOptions;
        this.environment = environment;
        initGui(title);
    }

    private void initGui(final String title) {
        setTitle(title);
        getContentPane().setLayout(new BorderLayout());
        // The default close is disabled so that the window listener below can hide the dialog
        // instead of disposing it.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(event -> setVisible(false)));

        // One row at a time: remove, export and the selection consumer all act on the single
        // selected path.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setOpenIcon(null);
        tree.setClosedIcon(null);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setToggleClickCount(0); // disable default click to expand/collapse, treat our own way (even double)
        // Checkbox changes rewrite the visibility sets, selection changes enable or disable remove
        // and export, and plain clicks pass the chosen header to the selection consumer.
        tree.addSelectionListener(checkBoxTree -> checkBoxListener((JCheckBoxTree) checkBoxTree));
        tree.addTreeSelectionListener(this::selectionListener);
        tree.addMouseListener(new MouseClickedAdapter(event -> mouseClickedListener((MouseEvent) event)));

        // Add the splitPane: tree on top, nothing at bottom, can be expanded to have on-the-fly panel at bottom
        add(splitPane, BorderLayout.CENTER);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JScrollPane pane = new JScrollPane();
        pane.getViewport().add(tree, null);
        panel.add(pane, BorderLayout.CENTER);
        splitPane.add(panel, "top");
        // The divider sits at the very bottom with zero size, so only the tree is shown until the
        // on-the-fly panel is opened.
        splitPane.setDividerLocation(1.0);
        splitPane.setDividerSize(0);
        // Add the show on the fly panel button
        showOnTheFlyPanelButton = new JToggleButton();
        showOnTheFlyPanelButton.setSelected(false);
        MnemonicUtils.setTextAndMnemonic(showOnTheFlyPanelButton, Messages.get("TimeSeriesVisibilityDialog.showOnTheFlyPanel"));
        arrowUp = IconUtils.getIcon(this.getClass(), "icons", "arrowUp.png");
        arrowDown = IconUtils.getIcon(this.getClass(), "icons", "arrowDown.png");
        showOnTheFlyPanelButton.setIcon(arrowUp);
        showOnTheFlyPanelButton.addActionListener(this::showOnTheFlyActionListener);
        // The toggle button lives inside the top panel, below the tree, so it stays reachable
        // while the bottom side is collapsed.
        panel.add(showOnTheFlyPanelButton, BorderLayout.SOUTH);
        // Create the on-the-fly panel
        onTheFlyPanel = new JPanel();
        onTheFlyPanel.setLayout(new BorderLayout());
        initOnTheFlyOptionsPanel();
        onTheFlyPanel.add(onTheFlyOptionsPanel, BorderLayout.CENTER);
        initButtonPanel();
        onTheFlyPanel.add(onTheFlyButtonPanel, BorderLayout.SOUTH);
        // The on-the-fly panel starts hidden, matching the unselected toggle and the up-arrow
        // icon.
        onTheFlyPanel.setVisible(false);
        splitPane.add(onTheFlyPanel, "bottom");

        // pack sizes the dialog from its contents first, so centring works with the final size.
        pack();

        WindowUtils.centerToOwner(this);
    }

    private void initOnTheFlyOptionsPanel() {
        onTheFlyOptionsPanel = new JPanel();
        onTheFlyOptionsPanel.setLayout(new BorderLayout());
        // alignLabelsAndInputs pairs labels[i] with inputFields[i]. Index 0 is the name, 1 the
        // parameter group and 2 the formula, and both arrays must keep the same order.
        JLabel[] labels = new JLabel[3];
        JLabel name = MnemonicUtils.createLabel(Messages.get("TimeSeriesVisibilityDialog.name"));
        name.setToolTipText(Messages.get("TimeSeriesVisibilityDialog.nameToolTip"));
        labels[0] = name;
        JLabel parameterGroup = MnemonicUtils.createLabel(Messages.get("TimeSeriesVisibilityDialog.parameterGroup"));
        parameterGroup.setToolTipText(Messages.get("TimeSeriesVisibilityDialog.parameterGroupToolTip"));
        labels[1] = parameterGroup;
        JLabel formula = MnemonicUtils.createLabel(Messages.get("TimeSeriesVisibilityDialog.formula"));
        formula.setToolTipText(Messages.get("TimeSeriesVisibilityDialog.formulaToolTip"));
        labels[2] = formula;
        // Preferred width in pixels shared by all three inputs. Each input keeps its own preferred
        // height.
        int width = 200;
        Component[] inputFields = new Component[3];
        nameInputField = initTextInputField(width);
        inputFields[0] = nameInputField;
        parameterGroupInputField = initParameterGroupInputField(width);
        inputFields[1] = parameterGroupInputField;
        formulaBox = initTextInputField(width);
        inputFields[2] = formulaBox;
        JPanel onTheFlyOptionsSubPanel = SwingUtils.alignLabelsAndInputs(labels, inputFields);
        // The left-aligned FlowLayout wrapper lays out the aligned grid at its preferred size
        // instead of letting BorderLayout.NORTH stretch it across the panel.
        JPanel wrapperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        wrapperPanel.add(onTheFlyOptionsSubPanel);
        onTheFlyOptionsPanel.add(wrapperPanel, BorderLayout.NORTH);
    }

    private void initButtonPanel() {
        onTheFlyButtonPanel = new JButtonPanel(onTheFlyPanel.getRootPane(), BorderLayout.WEST);
        JButton addButton = onTheFlyButtonPanel.addButton(this::addOnTheFlyActionListener,
                Messages.get("TimeSeriesVisibilityDialog.addOnTheFly"));
        addButton.setToolTipText(Messages.get("TimeSeriesVisibilityDialog.addOnTheFlyToolTip"));
        removeButton = onTheFlyButtonPanel.addButton(this::removeOnTheFlyActionListener,
                Messages.get("TimeSeriesVisibilityDialog.removeOnTheFly"));
        removeButton.setToolTipText(Messages.get("TimeSeriesVisibilityDialog.removeOnTheFlyToolTip"));
        exportButton = onTheFlyButtonPanel.addButton(this::exportOnTheFlyActionListener,
                Messages.get("TimeSeriesVisibilityDialog.exportOnTheFly"));
        exportButton.setToolTipText(Messages.get("TimeSeriesVisibilityDialog.exportOnTheFlyToolTip"));
        JButton importButton = onTheFlyButtonPanel.addButton(this::importOnTheFlyActionListener,
                Messages.get("TimeSeriesVisibilityDialog.importOnTheFly"));
        importButton.setToolTipText(Messages.get("TimeSeriesVisibilityDialog.importOnTheFlyToolTip"));
        // Remove and export start disabled, and selectionListener enables them only while an
        // on-the-fly series row is selected. Add and import stay enabled.
        removeButton.setEnabled(false);
        exportButton.setEnabled(false);
    }

    /**
     * Validates the name and the formula, then parses the formula against the scalar table's
     * model. A parse error is shown and nothing is added. Only on success are the inputs cleared
     * and update() called, so the owner re-evaluates the new definition.
     */
    private void addOnTheFlyActionListener(ActionEvent event) {
        final String name = nameInputField.getText();
        if (name == null || name.isEmpty()) {
            JOptionPane.showMessageDialog(TimeSeriesVisibilityDialog.this, "Please fill in a name");
            return;
        }
        // This can differ from what the user picked, because setSelectedParameterGroup resets the
        // combo to the first series' group on each update(...).
        final ParameterGroup group = (ParameterGroup) parameterGroupInputField.getSelectedItem();
        String formula = formulaBox.getText();
        if (formula == null || formula.isEmpty()) {
            JOptionPane.showMessageDialog(TimeSeriesVisibilityDialog.this, "Please fill in a formula");
            return;
        }
        TimeSeriesTableModel model = timeSeriesScalarTableBean.getTimeSeriesTableModel();
        TimeSeriesTableExpression expression;
        try {
            expression = new TimeSeriesTableExpression(model, formula, true);
        } catch (ParseException e) {
            JOptionPane.showMessageDialog(TimeSeriesVisibilityDialog.this, e.getMessage());
            return;
        }
        // The expression's tag text becomes the identifier of the new on-the-fly series.
        String id = expression.getTagText();
        OnTheFlyTimeSeries onTheFlyTimeSeriesToAdd = new OnTheFlyTimeSeries(name, id, group, expression);
        onTheFlyTimeSeries.add(onTheFlyTimeSeriesToAdd);
        formulaBox.setText("");
        nameInputField.setText("");
        update();
    }

    /**
     * Needs a selected row whose header carries an OnTheFlyFunction. The two messages distinguish
     * "nothing selected" from "selected row is not an on-the-fly series".
     */
    private void removeOnTheFlyActionListener(ActionEvent event) {
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) {
            JOptionPane.showMessageDialog(TimeSeriesVisibilityDialog.this,
                    "Please select an 'on-the-fly' time series by it's label (in blue) from the visibility tree");
            return;
        }
        OnTheFlyFunction onTheFlyFunction = getOnTheFlyFunction(selectionPath);
        if (onTheFlyFunction == null) {
            JOptionPane.showMessageDialog(TimeSeriesVisibilityDialog.this,
                    "Please select an 'on-the-fly' time series, recognizable from the formula in the legend");
            return;
        }

        // Entries are matched by identity against the function object that
        // createOnTheFlyTimeSeriesArray attached. The predicate also clears the matched entry's
        // sources from the on-the-fly bookkeeping before the entry leaves the list.
        onTheFlyTimeSeries.removeIf(ots -> removeOnTheFlyTimeSeries(onTheFlyFunction, ots));

        update();
    }

    /**
     * A removeIf predicate with a side effect: on a match, the series' source sets are dropped
     * from both on-the-fly source sets. This must happen while the series' expression is still
     * reachable.
     */
    private boolean removeOnTheFlyTimeSeries(final OnTheFlyFunction onTheFlyFunction, final OnTheFlyTimeSeries ots) {
        if (ots.getOnTheFlyFunction() != onTheFlyFunction) {
            return false;
        } else {
            removeOnTheFlyInvisibleTimeSeriesSources(ots);
            return true;
        }
    }

    /**
     * Returns null when nothing is selected, when the row is not a series leaf, or when its header
     * is not a statistic header whose function is an OnTheFlyFunction.
     */
    private static OnTheFlyFunction getOnTheFlyFunction(final TreePath treePath) {
        FewsTimeSeriesHeader selectedHeader = getSelectedHeader(treePath);
        if (selectedHeader == null)
            return null;
        return getOnTheFlyFunctionType(selectedHeader);
    }

    /**
     * Series leaves built by createNode hold a SeriesNode as user object, and their header is read
     * from it. A null path or a row that is not a CheckBoxTreeNode yields null.
     */
    private static FewsTimeSeriesHeader getSelectedHeader(final TreePath treePath) {
        if (treePath == null)
            return null;
        Object lastPathComponent = treePath.getLastPathComponent();
        if (!(lastPathComponent instanceof CheckBoxTreeNode))
            return null;
        Object userObject = ((CheckBoxTreeNode) lastPathComponent).getUserObject();
        return ((SeriesNode) userObject).getHeader();
    }

    /**
     * Export uses the same selection rules as remove. It asks for a target file, and cancelling
     * the chooser ends it without a message.
     */
    private void exportOnTheFlyActionListener(final ActionEvent event) {
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) {
            JOptionPane.showMessageDialog(TimeSeriesVisibilityDialog.this,
                    "Please select an 'on-the-fly' time series by it's label (in blue) from the visibility tree");
        } else {
            OnTheFlyFunction function = getOnTheFlyFunction(selectionPath);
            if (function == null) {
                JOptionPane.showMessageDialog(TimeSeriesVisibilityDialog.this,
                        "Please select an 'on-the-fly' time series, recognizable from the formula in the legend");
            } else {
                File file = getExportFile();
                if (file == null)
                    return;
                // The Castor object is built from the selected function's series definition, so
                // the exported file holds the formula and its source sets, not computed values.
                OnTheFlyExpressionTimeSeries expressionSeries = createCastorObject(function);
                exportToXml(file, expressionSeries);
            }
        }
    }

    /**
     * Writes the Castor object as XML with validation off and the root element named explicitly.
     * The writer is closed by try-with-resources, and any failure, from opening the file to
     * marshalling, is reported in a message dialog instead of being thrown.
     */
    private void exportToXml(final File file, final OnTheFlyExpressionTimeSeries expressionSeries) {
        try (FileWriter out = new FileWriter(file)) {
            final Marshaller marshaller = new Marshaller(out);
            marshaller.setValidation(false);
            marshaller.setRootElement("onTheFlyExpressionTimeSeries");
            marshaller.setSchemaLocation("http://www.vendor.example/fews http://schemas.vendor.example/schemas/version1.0/onTheFlyExpressionTimeSeries.xsd");
            marshaller.marshal(expressionSeries);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(TimeSeriesVisibilityDialog.this,
                    "Failed exporting on-the-fly expression series due to " + e.getMessage());
        }
    }

    /**
     * Copies the name and parameter group id, then converts the result of deduplicate() rather
     * than the live expression. The parameter group must be set, because its id is read directly.
     */
    private static OnTheFlyExpressionTimeSeries createCastorObject(OnTheFlyFunction onTheFlyFunction) {
        OnTheFlyExpressionTimeSeriesDefinitionComplexType definitionType = new OnTheFlyExpressionTimeSeriesDefinitionComplexType();
        OnTheFlyTimeSeries onTheFlyTimeSeries = onTheFlyFunction.getOnTheFlyTimeSeries();
        TimeSeriesTableExpression expression = onTheFlyTimeSeries.getTimeSeriesTableExpression();
        definitionType.setParameterGroupId(onTheFlyTimeSeries.getGroup().getId());
        definitionType.setName(onTheFlyTimeSeries.getName());
        TimeSeriesTableExpression deduplicatedExpression = expression.deduplicate();
        return convertExpressionToCastorObject(definitionType, deduplicatedExpression);
    }

    /**
     * Each source set is written with a letter description, and its tag in the formula is replaced
     * by that letter. For example, with two tags T0 and T1 and the formula "T0 - T1", the sets are
     * described as "A" and "B" and the formula written is "A - B".
     */
    private static OnTheFlyExpressionTimeSeries convertExpressionToCastorObject(final OnTheFlyExpressionTimeSeriesDefinitionComplexType definitionType,
                                                                                final TimeSeriesTableExpression deduplicatedExpression) {
        String formula;
        int tagCount = deduplicatedExpression.getArraysSize();
        formula = deduplicatedExpression.getTagText();
        for (int i = 0; i < tagCount; i++) {
            TimeSeriesSetComplexType timeSeriesSetComplexType = TimeSeriesSet.getCastorObject(deduplicatedExpression.getTimeSeriesSet(i));
            String tag = deduplicatedExpression.getTag(i);
            // The index is turned into a letter by character arithmetic: 0 gives "A", 1 gives "B"
            // and 2 gives "C".
            String description = String.valueOf((char) ('A' + i)); // A, B, C, ...
            formula = TextUtils.replaceAll(formula, tag, description);
            timeSeriesSetComplexType.setDescription(description);
            definitionType.addTimeSeriesSet(timeSeriesSetComplexType);
        }
        definitionType.setFormula(formula);
        OnTheFlyExpressionTimeSeries onTheFlyExpressionTimeSeries = new OnTheFlyExpressionTimeSeries();
        onTheFlyExpressionTimeSeries.setOnTheFlyExpressionTimeSeriesDefinition(definitionType);
        return onTheFlyExpressionTimeSeries;
    }

    /**
     * The save dialog opens in the region directory. It returns null when the user cancels or no
     * file is selected.
     */
    private File getExportFile() {
        File regionDir = FewsInstance.getRegionDir();
        final JFileChooser jFileChooser = new FastFileChooser(regionDir);
        jFileChooser.setFileFilter(new FileNameExtensionFilter("Xml files", "xml", "xml"));
        if (jFileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = jFileChooser.getSelectedFile();
        if (file == null)
            return null;
        // Appends the extension when it is missing. "flows" becomes "flows.xml", while "flows.xml"
        // is kept as it is.
        if (!"xml".equals(WCFileUtils.getExtension(file))) {
            file = new File(file.getParentFile(), file.getName() + ".xml");
        }
        return file;
    }

    /**
     * Shows or hides the bottom panel and swaps the button's icon and text. The divider is placed
     * by pixels from the top, so the bottom panel gets exactly the preferred heights of its two
     * parts.
     */
    private void showOnTheFlyActionListener(ActionEvent event) {
        boolean selected = showOnTheFlyPanelButton.isSelected();
        onTheFlyPanel.setVisible(selected);
        if (selected) {
            // Divider position supported by SplitPane is from top to bottom
            int bottomDividerHeight = (int) onTheFlyButtonPanel.getPreferredSize().getHeight() + (int) onTheFlyOptionsPanel.getPreferredSize().getHeight();
            splitPane.setDividerLocation(splitPane.getHeight() - bottomDividerHeight);
            showOnTheFlyPanelButton.setIcon(arrowDown);
            MnemonicUtils.setTextAndMnemonic(showOnTheFlyPanelButton, Messages.get("TimeSeriesVisibilityDialog.hideOnTheFlyPanel"));
        } else {
            splitPane.setDividerLocation(1.0);
            showOnTheFlyPanelButton.setIcon(arrowUp);
            MnemonicUtils.setTextAndMnemonic(showOnTheFlyPanelButton, Messages.get("TimeSeriesVisibilityDialog.showOnTheFlyPanel"));
        }
    }

    /**
     * The reverse of export. It reads the XML, rebuilds the source sets against the current region
     * config and time zone, and parses the stored formula into a new expression. It then looks up
     * the parameter group by id and appends the series. Any exception along the way is shown and
     * logged, and the list is then left unchanged.
     */
    private void importOnTheFlyActionListener(final ActionEvent event) {
        final JFileChooser jFileChooser = new FastFileChooser(FewsInstance.getRegionDir());
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jFileChooser.setFileFilter(new FileNameExtensionFilter("xml", "xml"));
        if (jFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = jFileChooser.getSelectedFile();
        try {
            OnTheFlyExpressionTimeSeries onTheFlyExpressionTimeSeries = (OnTheFlyExpressionTimeSeries) CastorUtils.unmarshal(file, OnTheFlyExpressionTimeSeries.class);
            OnTheFlyExpressionTimeSeriesDefinitionComplexType onTheFlyExpressionTimeSeriesDefinition = onTheFlyExpressionTimeSeries.getOnTheFlyExpressionTimeSeriesDefinition();
            TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(onTheFlyExpressionTimeSeriesDefinition.getTimeSeriesSet(), environment.getRegionConfig(), environment.getTimeZone(), ConfigFile.NONE);
            TimeSeriesTableExpression timeSeriesTableExpression = new TimeSeriesTableExpression(timeSeriesSets, onTheFlyExpressionTimeSeriesDefinition.getFormula());
            // As with a series added by hand, the expression's tag text serves as the identifier.
            String id = timeSeriesTableExpression.getTagText();
            ParameterGroups parameterGroups = environment.getRegionConfig().getParameters().getGroups();
            ParameterGroup parameterGroup = parameterGroups.get(onTheFlyExpressionTimeSeriesDefinition.getParameterGroupId());
            String name = onTheFlyExpressionTimeSeriesDefinition.getName();
            OnTheFlyTimeSeries onTheFlyTimeSeriesToAdd = new OnTheFlyTimeSeries(name, id, parameterGroup, timeSeriesTableExpression);
            onTheFlyTimeSeries.add(onTheFlyTimeSeriesToAdd);
            // update() notifies the owner, which evaluates the imported definition like one added
            // by hand.
            update();
        } catch (Exception e) {
            String message = "Failed to import expression series due to " + e.getMessage();
            JOptionPane.showMessageDialog(TimeSeriesVisibilityDialog.this, message);
            log.error(message, e);
        }
    }

    /**
     * Only statistic headers can carry an on-the-fly function. Any other header, or a statistic
     * with a different function, gives null.
     */
    private static OnTheFlyFunction getOnTheFlyFunctionType(FewsTimeSeriesHeader header) {
        if (!(header instanceof FewsStatisticHeader))
            return null;
        TimeSeriesStatisticalFunction statisticalFunction = ((FewsStatisticHeader) header).getTimeSeriesStatisticalFunction();
        if (!(statisticalFunction instanceof OnTheFlyFunction))
            return null;
        return (OnTheFlyFunction) statisticalFunction;
    }

    /**
     * Fills the combo with the region's parameter groups sorted by id without regard to case. For
     * example, ids "b", "A" and "c" are listed as A, b, c.
     */
    private JComboBox<ParameterGroup> initParameterGroupInputField(int width) {
        ParameterGroups groups = environment.getRegionConfig().getParameters().getGroups();
        ParameterGroup[] data = (ParameterGroup[]) ParameterGroup.clasz.newArrayFrom((UnmodifiableList) groups);
        Arrays.sort(data, Comparator.comparing(pg -> pg.getId().toLowerCase()));
        JComboBox<ParameterGroup> jComboBox = new JComboBox<>(data);
        // Forces the given width and keeps the combo's own preferred height.
        jComboBox.setPreferredSize(new Dimension(width, (int) jComboBox.getPreferredSize().getHeight()));
        return jComboBox;
    }

    private static JTextField initTextInputField(int width) {
        final JTextField field = new JTextField();
        field.setPreferredSize(new Dimension(width, (int) field.getPreferredSize().getHeight()));
        return field;
    }

    /**
     * Binds Escape anywhere in the focused window to the given listener. The listener object
     * itself serves as the action-map key, so registering a second listener adds a second action
     * entry.
     */
    public void addEscapeListener(final ActionListener escapeListener) {
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), escapeListener);
        rootPane.getActionMap().put(escapeListener, new ActionAdapter(escapeListener));
    }

    /**
     * Notifies the owner with this dialog as source. It is called after the on-the-fly list
     * changes and does nothing when no listener is set.
     */
    public void update() {
        if (actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, 0, ""));
    }

    @Override
    public void dispose() {
        // Dropping the listener first means no late event reaches the owner during or after
        // disposal.
        actionListener = null;
        super.dispose();
    }

    public void setActionListener(final ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setSelectionActionListener(final Consumer<FewsTimeSeriesHeader> selectionConsumer) {
        this.selectionConsumer = selectionConsumer;
    }

    /**
     * Read by the owner after a notification. This is the set that checkbox changes and
     * update(...) modify.
     */
    Set<OverrideEqualsWrapper<TimeSeriesSet>> getInvisibleSets() {
        return ObjectUtils.unsafe(invisibleSets);
    }

    Set<OverrideEqualsWrapper<TimeSeriesSet>> getInvisibleOnTheFlySourceSets() {
        return ObjectUtils.unsafe(invisibleOnTheFlySourceSets);
    }

    Set<OverrideEqualsWrapper<TimeSeriesSet>> getVisibleAdditionalSets() {
        return ObjectUtils.unsafe(visibleAdditionalSets);
    }

    Set<OverrideEqualsWrapper<TimeSeriesSet>> getVisibleAdditionalStatisticsSets() {
        return ObjectUtils.unsafe(visibleAdditionalStatisticsSets);
    }

    /**
     * Rebuilds the whole tree. It merges the given invisible sets, clears the node maps, remembers
     * the selected node, decides everyBaseSetUnique, builds the groups and leaves, sets the
     * parameter group combo, and installs the new model while restoring collapsed groups and the
     * selection.
     */
    public void update(final TimeSeriesArrays allSeries,
                       final Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> headerMap,
                       final Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleSets,
                       final Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleStatisticsSets) {
        // Merged, not replaced: a set hidden earlier stays hidden even when the caller passes a
        // smaller set.
        this.invisibleSets.addAll(invisibleSets);
        this.invisibleStatisticsSets.addAll(invisibleStatisticsSets);
        // todo: can we just add the extra trees wile keeping the rest?

        nodeMap.clear();
        groupNodeMap.clear();
        // Captured before the model is replaced, because the old tree's selection is lost once
        // setModel runs.
        previousSelectionPath = tree.getSelectionPath() == null ? null : (TreeNode) tree.getSelectionPath().getLastPathComponent();
        // The root is hidden (setRootVisible(false)), so its text never shows.
        rootNode = new CheckBoxGroupTreeNode("invisible text");
        // Any on-the-fly series forces per-header keys. The base-set shortcut only applies when
        // the headers' base sets are all unique.
        everyBaseSetUnique = !containsOnTheFlySeries() && (FewsUtils.isEveryBaseSetUnique(FewsTimeSeriesHeaders.getHeaders(allSeries)));
        createTree(allSeries, headerMap);
        // Preselects the group of the first series' parameter for the next on-the-fly definition.
        setSelectedParameterGroup(allSeries);
        // create new Model
        resetCollapsedGroups();
    }

    private void setSelectedParameterGroup(final TimeSeriesArrays allSeries) {
        final int size = allSeries.size();
        // With no series there is no parameter to follow, so the current combo choice is kept.
        if (size == 0)
            return;
        final String parameterId = allSeries.get(0).getHeader().getParameterId();
        final RegionConfig regionConfig = this.environment.getRegionConfig();
        final ParameterGroup group = regionConfig.getParameters().get(parameterId).getGroup();
        parameterGroupInputField.setSelectedItem(group);
    }

    /**
     * Turns the series into plot groups and leaves. Series whose header appears as a value in
     * headerMap are left out, because they are shown as the dashed partner of their key header.
     * Series are grouped by wrapped set in first-seen order, and each distinct key gets at most
     * one leaf.
     */
    private void createTree(final TimeSeriesArrays<FewsTimeSeriesHeader> allSeries,
                            final Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> headerMap) {
        FewsTimeSeriesHeader ensembleHeader = null;
        // Group by TimeSeriesSet, leaving out the series that are mapped from another header
        final Map<OverrideEqualsWrapper<TimeSeriesSet>, TimeSeriesArrays> tsSetsWithSeries = groupByTimeSeriesSet(allSeries.filterIfNeeded(ts -> !headerMap.containsValue(ts.getHeader())));

        int plotIndex = 1;
        // Build nodes. Set with base TimeSeriesSets from tsSets is assumed to hold all base TimeSeriesSet instances
        final Set<OverrideEqualsWrapper<TimeSeriesSet>> regularTimeSeriesSets = new HashSet<>(tsSetsWithSeries.size());
        final Set<OverrideEqualsWrapper<TimeSeriesSet>> statisticsTimeSeriesSets = new HashSet<>(tsSetsWithSeries.size());
        for (final TimeSeriesArrays timeSeriesArrays : tsSetsWithSeries.values()) {
            final int size = timeSeriesArrays.size();
            for (int i = 0; i < size; i++) {
                final TimeSeriesArray timeSeries = (TimeSeriesArray) timeSeriesArrays.get(i);

                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
                // Series without a module instance descriptor get no node.
                if (header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
                    continue;
                // Consecutive members of the same ensemble collapse into one leaf. For example,
                // members 1, 2 and 3 of one ensemble in a row give a leaf only for member 1. A
                // MAIN member resets the run, so the next non-main member starts a new leaf.
                if (header.getEnsembleMember() == EnsembleMember.MAIN) {
                    ensembleHeader = null;
                } else if (ensembleHeader != null && isSameEnsemble(ensembleHeader, header)) {
                    continue;
                } else {
                    ensembleHeader = header;
                }

                final boolean isStatistics = header instanceof FewsStatisticHeader;
                TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
                boolean isAdditional = timeSeriesSet.getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
                // The key follows the same rule as isVisible: the base set when every base set is
                // unique and the set is not location-filtered, otherwise the per-header set. Two
                // series with the same key therefore share one leaf.
                OverrideEqualsWrapper<TimeSeriesSet> timeSeriesSetWrapper = FewsUtils.wrapTimeSeriesSet(everyBaseSetUnique && !isAdditional ? timeSeriesSet.getBaseTimeSeriesSet() : FewsUtils.createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header));
                // This local set shadows the field and records keys that already have a leaf, kept
                // apart for regular and statistics series.
                final Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleSets = isStatistics ? statisticsTimeSeriesSets : regularTimeSeriesSets;
                if (invisibleSets.contains(timeSeriesSetWrapper))
                    continue; // no need to add it twice
                invisibleSets.add(timeSeriesSetWrapper);
                // Create new node
                plotIndex = createNode(plotIndex, timeSeries, header, headerMap.get(header), isStatistics, allSeries);
            }
        }
    }

    /**
     * Reads the collapsed group names from the old tree, installs the new model and expands
     * everything. It then re-collapses groups whose text matches a remembered name and reselects
     * the leaf whose text matches the old selection. Matching is by display text, so two groups
     * with the same name both collapse.
     */
    private void resetCollapsedGroups() {
        // create new Model
        HashMap<String, String> collapsedGroups = getCollapsedGroups();
        tree.setModel(new DefaultTreeModel(rootNode));
        JTreeUtils.expandAll(tree);
        if (!collapsedGroups.isEmpty() || previousSelectionPath != null) {
            // re-collapse the branches that were previously collapsed
            int rowCount = tree.getRowCount();
            // The row count is read once while the tree is fully expanded. Once collapsing shrinks
            // the tree, getPathForRow returns null for rows past the end, and the null check skips
            // them.
            for (int i = 0; i < rowCount; i++) {
                TreePath path = tree.getPathForRow(i);
                if (path != null) {
                    TreeNode lastPathComponent = (TreeNode) path.getLastPathComponent();
                    if (lastPathComponent.isLeaf()) {
                        if (previousSelectionPath != null && TextUtils.equals(lastPathComponent.toString(),
                                previousSelectionPath.toString()))
                            tree.setSelectionPath(path);
                    } else {
                        Object pathName = collapsedGroups.get(lastPathComponent.toString());
                        if (pathName != null) {
                            tree.collapsePath(path);
                        }
                    }

                }
            }
        }
    }

    /**
     * Finds or creates the plot group for the series, descends into a sub-group for
     * location-filtered sets, and adds one leaf, or two for a solid and dashed pair. The leaf's
     * checkbox reflects the invisible sets. Returns the next plot number.
     */
    private int createNode(int plotIndex,
                           final TimeSeriesArray series,
                           final FewsTimeSeriesHeader header,
                           final FewsTimeSeriesHeader dashedHeader,
                           final boolean isStatistics,
                           final TimeSeriesArrays<FewsTimeSeriesHeader> allSeries) {
        final Object plotKey = tsdChartOptions.getPlotKey(series);
        // The plot key decides grouping. Without one, the header object itself is the key, so that
        // series gets a group of its own.
        CheckBoxGroupTreeNode node = nodeMap.get(plotKey != null ? plotKey : header);
        final boolean isNew = node == null;
        if (isNew) {
            // Group captions are the localized text followed by a running number starting at 1.
            // The third new group, for example, ends in 3.
            final PlotNode plotNode = new PlotNode(Messages.get("TimeSeriesVisibilityDialog.checkBoxGroupName") + plotIndex);
            node = new CheckBoxGroupTreeNode(plotNode);
            rootNode.add(node);
            nodeMap.put(plotKey != null ? plotKey : header, node);
            plotIndex++;
        }
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        boolean isAdditional = timeSeriesSet.getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
        // For location-filtered sets, the leaf goes under a sub-group named after the set
        // description instead of directly under the plot.
        if (isAdditional) {
            node = insertAdditionalTimeSeriesAtSubNode(plotKey != null ? plotKey : header, node, timeSeriesSet,
                    header, isStatistics, isNew);
        }
        // Create new node
        final boolean headerSelected = isVisible(header, isStatistics, isAdditional);
        // This icon is drawn from the series' chart style. The dashed partner below gets a marker
        // icon instead.
        final Icon icon = createIcon(series); // todo optimize: allow creating icon yielding the same icon for all headers sharing same style
        final String caption = getSeriesCaption(allSeries, header);
        if (dashedHeader != null) { // there are two headers (dash and solid) in the view but one node in the tree:
            final boolean dashedHeaderSelected = isVisible(dashedHeader, isStatistics, isAdditional); // we match and rotate the nodes
            final Icon dashedIcon = createMarkerIcon(dashedHeader);
            final String dashedCaption = getSeriesCaption(allSeries, dashedHeader);
            final SeriesNode dashedNode = new SeriesNode(dashedCaption, dashedIcon, dashedHeader);
            // The solid node is linked to the dashed node, so checking or unchecking the solid
            // leaf also sets the dashed one.
            final SeriesNode solidNode = new RotatedMarkersSeriesNode(caption, icon, header, dashedNode);
            solidNode.setSelected(headerSelected);
            // This must run after the solid node is set, because setting the solid node overwrites
            // the dashed state. This line restores the dashed leaf's own visibility.
            dashedNode.setSelected(dashedHeaderSelected);
            node.add(new CheckBoxTreeNode(solidNode, false));
            node.add(new CheckBoxTreeNode(dashedNode, false));
        } else { // no dashed series
            final SeriesNode seriesNode = new SeriesNode(caption, icon, header);
            seriesNode.setSelected(headerSelected);
            node.add(new CheckBoxTreeNode(seriesNode, false));
        }
        // The parent here is the plot group or the sub-group. A visible leaf turns its parent on,
        // but this code never turns a parent off; that happens only in
        // insertAdditionalTimeSeriesAtSubNode.
        Selectable userObject = (Selectable) node.getUserObject();
        if (!userObject.isSelected() && headerSelected) {
            userObject.setSelected(true);
        }
        return plotIndex;
    }

    /**
     * Uses the statistics set for statistic headers and the regular set otherwise. The base-set
     * key is used only when every base set is unique and the set is not location-filtered.
     */
    private boolean isVisible(final FewsTimeSeriesHeader header,
                              final boolean isStatistics,
                              final boolean isAdditional) {
        if (isStatistics)
            return !isInvisibleStatistics((FewsStatisticHeader) header,
                    invisibleStatisticsSets,
                    everyBaseSetUnique && !isAdditional);
        else
            return !isInvisible(header, invisibleSets, everyBaseSetUnique && !isAdditional);
    }

    /**
     * Statistics keys carry the distinct statistics label as description, on top of either the
     * base set or the per-header set, matching the keys built by
     * getTimeSeriesSetOverrideEqualsWrapper.
     */
    private static boolean isInvisibleStatistics(FewsStatisticHeader header, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleStatisticsSets, boolean everyBaseSetUnique) {
        String functionLabel = FewsUtils.getDistinctStatisticsLabel(header);
        if (everyBaseSetUnique)
            return invisibleStatisticsSets.contains(FewsUtils.wrapTimeSeriesSetWithDescription(header.getTimeSeriesSet().
                    getBaseTimeSeriesSet(), functionLabel));
        else {
            final TimeSeriesSet tms = FewsUtils.createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header);
            return invisibleStatisticsSets.contains(FewsUtils.wrapTimeSeriesSetWithDescription(tms, functionLabel));
        }
    }

    /**
     * With on-the-fly series present, or when base sets are not unique, the per-header key is
     * checked against three sets in order. An explicit visible on-the-fly source wins, then the
     * invisible sets or hidden on-the-fly sources make the series invisible, and otherwise it is
     * visible.
     */
    public boolean isInvisible(final FewsTimeSeriesHeader header,
                               final Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleSets,
                               final boolean everyBaseSetUnique) {
        // The base-set shortcut only applies without on-the-fly series, so the on-the-fly source
        // sets are not consulted in that case.
        if (everyBaseSetUnique && onTheFlyTimeSeries.isEmpty())
            return invisibleSets.contains(FewsUtils.wrapTimeSeriesSet(header.getTimeSeriesSet().getBaseTimeSeriesSet()));
        final TimeSeriesSet tms = FewsUtils.createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header);
        OverrideEqualsWrapper<TimeSeriesSet> tmsw = FewsUtils.wrapTimeSeriesSet(tms);

        // Example: a source set that is in invisibleSets but was checked by the user, and so sits
        // in visibleOnTheFlySourceSets, is reported as visible.
        if (visibleOnTheFlySourceSets.contains(tmsw))
            return false;
        else if (invisibleSets.contains(tmsw) || invisibleOnTheFlySourceSets.contains(tmsw))
            return true;
        else
            return false;
    }

    /**
     * Joins the table column name of the series and the chart's short caption with ": ", so the
     * tree label matches the column the user sees in the table.
     */
    private String getSeriesCaption(final TimeSeriesArrays<FewsTimeSeriesHeader> tss,
                                    final FewsTimeSeriesHeader header) {
        final String colum = getTableColumnName(tss, header);
        final String short_text = tsdChartOptions.getSeriesCaptionWithoutForecastIndex(header);
        return colum + ": " + short_text;
    }

    /**
     * Returns the sub-group for this plot and set description, creating it on first use. It also
     * adjusts the plot's checkbox so that it stays on only while every child seen so far is
     * visible. For example, children that are visible, then hidden, leave the plot unchecked.
     */
    private CheckBoxGroupTreeNode insertAdditionalTimeSeriesAtSubNode(Object key,
                                                                      CheckBoxGroupTreeNode node,
                                                                      TimeSeriesSet timeSeriesSet,
                                                                      FewsTimeSeriesHeader header,
                                                                      boolean isStatistics,
                                                                      boolean isNew) {
        String description = timeSeriesSet.getDescription();
        Box<Object, String> key2 = new Box<>(key, description);
        CheckBoxGroupTreeNode node2 = groupNodeMap.get(key2);
        // Location-filtered series are always checked with per-header keys, whatever
        // everyBaseSetUnique says.
        boolean selected = isStatistics
                ? !isInvisibleStatistics((FewsStatisticHeader) header, invisibleStatisticsSets, false)
                : !isInvisible(header, invisibleSets, false);
        Selectable selectableNode = (Selectable) node.getUserObject();

        if (node2 == null) {
            node2 = new CheckBoxGroupTreeNode(new PlotNode(description));
            CheckBoxGroupTreeNode prev = groupNodeMap.put(key2, node2);
            // A new sub-group must not replace an existing entry, since the lookup just returned
            // null for this key.
            assert prev == null;
            node.add(node2);
            // In a freshly created plot the first sub-group sets the plot's state. In an existing
            // plot, the new state is combined with the current one by AND.
            selectableNode.setSelected(isNew ? selected : selected && selectableNode.isSelected());
        } else if (!selected) {
            if (selectableNode.isSelected())
                selectableNode.setSelected(false);
        }
        node = node2;
        return node;
    }

    /**
     * Groups series by their wrapped set. LinkedHashMap keeps the first-seen order, so plot
     * numbers follow the order of the input series.
     */
    private static Map<OverrideEqualsWrapper<TimeSeriesSet>, TimeSeriesArrays> groupByTimeSeriesSet(TimeSeriesArrays allSeries) {
        final int size = allSeries.size();
        Map<OverrideEqualsWrapper<TimeSeriesSet>, TimeSeriesArrays> tsSetsWithSeries = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            final TimeSeriesArray timeSeries = (TimeSeriesArray) allSeries.get(i);
            OverrideEqualsWrapper<TimeSeriesSet> timeSeriesSetWrapper = FewsUtils.wrapTimeSeriesSet(((FewsTimeSeriesHeader) timeSeries.getHeader()).getTimeSeriesSet());
            if (tsSetsWithSeries.containsKey(timeSeriesSetWrapper)) {
                tsSetsWithSeries.get(timeSeriesSetWrapper).add(timeSeries);
            } else {
                tsSetsWithSeries.put(timeSeriesSetWrapper, new TimeSeriesArrays(timeSeries));
            }
        }
        return tsSetsWithSeries;
    }

    /**
     * Names of non-leaf rows that are collapsed. The map is used as a set, with each name mapped
     * to itself.
     */
    private HashMap<String, String> getCollapsedGroups() {
        HashMap<String, String> collapsedGroups = new HashMap<>(4);
        final int rowCount = tree.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            final TreePath path = tree.getPathForRow(i);
            TreeNode lastPathComponent = (TreeNode) path.getLastPathComponent();
            if (!lastPathComponent.isLeaf()) {
                if (tree.isCollapsed(path)) {
                    String name = lastPathComponent.toString();
                    collapsedGroups.put(name, name);
                }
            }
        }
        return collapsedGroups;
    }

    /**
     * Re-applies the checkbox state of every series leaf, not just the changed one, walking leaves
     * directly under each plot group and one level down inside sub-groups. The local rootNode here
     * is a plot group and shadows the field.
     */
    private void collectInvisibleHeaders() {
        // collect all invisible sets
        for (final CheckBoxGroupTreeNode rootNode : nodeMap.values()) {
            for (int i = 0; i < rootNode.getChildCount(); i++) {
                final TreeNode treeNode = rootNode.getChildAt(i);
                if (treeNode instanceof CheckBoxTreeNode) {
                    updateInvisibleSets((CheckBoxTreeNode) treeNode);
                } else {
                    assert treeNode instanceof CheckBoxGroupTreeNode;
                    final CheckBoxGroupTreeNode childTreeNode = (CheckBoxGroupTreeNode) treeNode;
                    for (int j = 0; j < childTreeNode.getChildCount(); j++) {
                        final TreeNode childNode = childTreeNode.getChildAt(j);
                        assert childNode instanceof CheckBoxTreeNode;
                        updateInvisibleSets((CheckBoxTreeNode) childNode);
                    }
                }
            }
        }
    }

    /**
     * Leaves hold a SeriesNode, whose header and checked state drive the update.
     */
    private void updateInvisibleSets(final CheckBoxTreeNode checkBoxTreeNode) {
        final SeriesNode userObject = (SeriesNode) checkBoxTreeNode.getUserObject();
        final boolean selected = userObject.isSelected();

        updateInvisibleSets(userObject.getHeader(), selected);
    }

    /**
     * Writes one header's checked state into the visibility sets. Location-filtered sets go
     * through the additional branch. Other sets update invisibleSets or invisibleStatisticsSets
     * and, for on-the-fly sources, move the key between the visible and hidden source sets.
     */
    public void updateInvisibleSets(final FewsTimeSeriesHeader header,
                                    final boolean selected) {
        final boolean isStatistics = header instanceof FewsStatisticHeader;
        final Set<OverrideEqualsWrapper<TimeSeriesSet>> updateSet = isStatistics ? invisibleStatisticsSets : invisibleSets;
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        if (timeSeriesSet.getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE) {
            updateInvisibleSetsForAdditional(selected, header, updateSet, isStatistics);
        } else {
            OverrideEqualsWrapper<TimeSeriesSet> overrideEqualsWrapper = getTimeSeriesSetOverrideEqualsWrapper(header, isStatistics, timeSeriesSet);
            // Checking an on-the-fly source moves it to the visible side, so isInvisible keeps it
            // visible even if it is also in the invisible set.
            if (selected) {
                if (invisibleOnTheFlySourceSets.contains(overrideEqualsWrapper)) {
                    invisibleOnTheFlySourceSets.remove(overrideEqualsWrapper);
                    visibleOnTheFlySourceSets.add(overrideEqualsWrapper);
                }
                updateSet.remove(overrideEqualsWrapper);
            } else {
                // Unchecking a source the user had made visible returns it to the hidden
                // on-the-fly sources.
                if (visibleOnTheFlySourceSets.contains(overrideEqualsWrapper)) {
                    visibleOnTheFlySourceSets.remove(overrideEqualsWrapper);
                    invisibleOnTheFlySourceSets.add(overrideEqualsWrapper);
                }
                updateSet.add(overrideEqualsWrapper);
            }
        }
    }

    /**
     * Builds the key that isVisible checks for non-filtered sets: the base set or the per-header
     * set, with the statistics label as description for statistic headers. The two must agree, or
     * a toggle would not change what is drawn.
     */
    private OverrideEqualsWrapper<TimeSeriesSet> getTimeSeriesSetOverrideEqualsWrapper(final FewsTimeSeriesHeader header, final boolean isStatistics, final TimeSeriesSet timeSeriesSet) {
        final OverrideEqualsWrapper<TimeSeriesSet> overrideEqualsWrapper;
        if (!isStatistics) {
            overrideEqualsWrapper = FewsUtils.wrapTimeSeriesSet(everyBaseSetUnique ? timeSeriesSet.getBaseTimeSeriesSet() : FewsUtils.createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header));
        } else {
            String functionLabel = FewsUtils.getDistinctStatisticsLabel((FewsStatisticHeader) header);
            overrideEqualsWrapper = FewsUtils.wrapTimeSeriesSetWithDescription(everyBaseSetUnique ? timeSeriesSet.getBaseTimeSeriesSet() : FewsUtils.createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header), functionLabel);
        }
        return overrideEqualsWrapper;
    }

    /**
     * Location-filtered series are always keyed by their per-header set. Checking removes the key
     * from the invisible set and adds it to the visible additional set, and unchecking does the
     * reverse, so the key is never in both.
     */
    private void updateInvisibleSetsForAdditional(final boolean selected,
                                                  final FewsTimeSeriesHeader header,
                                                  final Set<OverrideEqualsWrapper<TimeSeriesSet>> updateSet,
                                                  final boolean isStatistics) {
        final OverrideEqualsWrapper<TimeSeriesSet> overrideEqualsWrapper;
        final OverrideEqualsWrapper<TimeSeriesSet> tsWrapper;
        final TimeSeriesSet tmpTimeSeriesSet = FewsUtils.createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header);
        if (isStatistics) {
            // Additional statistics are keyed with the distinct statistics label.
            String functionLabel = FewsUtils.getDistinctStatisticsLabel((FewsStatisticHeader) header);
            tsWrapper = FewsUtils.wrapTimeSeriesSetWithDescription(tmpTimeSeriesSet, functionLabel);
        } else {
            tsWrapper = FewsUtils.wrapTimeSeriesSet(tmpTimeSeriesSet);
        }

        final Set<OverrideEqualsWrapper<TimeSeriesSet>> visibleAdditionalSetsToUpdate = isStatistics ? visibleAdditionalStatisticsSets : visibleAdditionalSets;
        if (selected) {
            overrideEqualsWrapper = tsWrapper;
            updateSet.remove(overrideEqualsWrapper);
            visibleAdditionalSetsToUpdate.add(overrideEqualsWrapper);
        } else {
            overrideEqualsWrapper = tsWrapper;
            visibleAdditionalSetsToUpdate.remove(overrideEqualsWrapper);
            updateSet.add(overrideEqualsWrapper);
        }

    }

    /**
     * Recomputes all visibility sets from the tree and then notifies the owner, which redraws from
     * the getters.
     */
    private void checkBoxListener(final JCheckBoxTree ignored) {
        collectInvisibleHeaders();
        // apply changes
        if (actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, 0, ""));
    }

    /**
     * Remove and export are enabled only for a selected on-the-fly series. A null selection, which
     * happens while rows are removed, disables both.
     */
    private void selectionListener(final TreeSelectionEvent ignored) {
        boolean onTheFly = getOnTheFlyFunction(tree.getSelectionPath()) != null;
        // Method is also called during deletion, in this case the selectionPath is null / empty
        removeButton.setEnabled(onTheFly);
        exportButton.setEnabled(onTheFly);
    }

    /**
     * Left or middle clicks on a row outside its checkbox pass the selected series' header to the
     * selection consumer. Right clicks and clicks beside any row are ignored.
     */
    private void mouseClickedListener(final MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event))
            return;
        final int x = event.getX();
        final int y = event.getY();
        final int row = tree.getRowForLocation(x, y);
        final TreePath treePath = tree.getPathForRow(row);
        if (treePath == null)
            return;
        final DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();

        //on a checkbox do not change display
        Rectangle rowBounds = tree.getRowBounds(row);
        double minX = rowBounds.getMinX();
        // Example: a row starting at x = 40 with a 16-pixel checkbox ignores clicks at x below 56,
        // so toggling the checkbox does not also select the series.
        if (x < minX + tree.getCheckBoxWidth())
            return;
        if (defaultMutableTreeNode instanceof Selectable) {
            // The header is read from the tree's selection path, not from the clicked row. A row
            // that is not a series leaf gives null.
            FewsTimeSeriesHeader selectedHeader = getSelectedHeader(tree.getSelectionPath());
            selectionConsumer.accept(selectedHeader);
        }
    }

    /**
     * Renders the series' chart style into a transparent 20 by 10 ARGB image, so the legend icon
     * matches the line in the chart. The graphics context is disposed in finally even if drawing
     * throws.
     */
    private Icon createIcon(final TimeSeriesArray ts) {
        final int iconWidth = DEFAULT_ICON_WIDTH;
        final int iconHeight = DEFAULT_ICON_HEIGHT;
        final BufferedImage img = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
        try {
            final Graphics2D g2 = img.createGraphics();
            try {
                g2.setBackground(ColorUtils.TRANSPARENT_COLOR);
                g2.clearRect(0, 0, iconWidth, iconHeight);
                final Rectangle iconBounds = new Rectangle(0, 0, iconWidth, iconHeight);
                timeSeriesChartBean.getSeriesStyle(ts).draw(g2, iconBounds);
                return new BufferedImageIcon(img);
            } finally {
                g2.dispose();
            }
        } finally {
            img.flush();
        }
    }

    /**
     * Uses the chart's legend marker for the series. With no marker, the invisible icon is used. A
     * marker that fits within 20 by 10 is used as is, and a larger one is scaled down to fit and
     * centred.
     */
    private Icon createMarkerIcon(final FewsTimeSeriesHeader header) {
        BufferedImage markerImage = timeSeriesChartBean.getMarkerImageForLegend(header);
        if (markerImage == null)
            return FewsIcons.getIcon("invisible.gif");
        else if (markerImage.getHeight() <= DEFAULT_ICON_HEIGHT && markerImage.getWidth() <= DEFAULT_ICON_WIDTH)
            return new BufferedImageIcon(markerImage);
        // rescale keeping the aspect ratio
        final BufferedImage img = new BufferedImage(DEFAULT_ICON_WIDTH, DEFAULT_ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        try {
            final Graphics2D g2 = img.createGraphics();
            try {
                double scale;
                double dx;
                double dy;
                // The smaller ratio wins. For a 10 by 30 marker (width by height), 10/30 is below
                // 20/10, so scale is 1/3 and dx = (20 - 10/3) / 2, about 8.3. For a 40 by 10
                // marker, 1 is not below 0.5, so scale is 0.5 and dy = (10 - 5) / 2 = 2.5.
                if ((double) DEFAULT_ICON_HEIGHT / markerImage.getHeight() < (double) DEFAULT_ICON_WIDTH / markerImage.getWidth()) {
                    scale = (double) DEFAULT_ICON_HEIGHT / (double) markerImage.getHeight();
                    dy = 0.0D;
                    dx = (DEFAULT_ICON_WIDTH - markerImage.getWidth() * scale) / 2.0D;
                } else {
                    scale = (double) DEFAULT_ICON_WIDTH / (double) markerImage.getWidth();
                    dx = 0.0D;
                    dy = (DEFAULT_ICON_HEIGHT - markerImage.getHeight() * scale) / 2.0D;
                }
                g2.setBackground(ColorUtils.TRANSPARENT_COLOR);
                g2.clearRect(0, 0, DEFAULT_ICON_WIDTH, DEFAULT_ICON_HEIGHT);
                // The shift is undone after drawing, although the context is disposed right after.
                g2.translate(dx, dy);
                g2.drawImage(markerImage, AffineTransform.getScaleInstance(scale, scale), null);
                g2.translate(-dx, -dy);
                return new BufferedImageIcon(img);
            } finally {
                g2.dispose();
            }
        } finally {
            img.flush();
        }
    }

    /**
     * Two headers count as the same ensemble when their ensemble id, location, external forecast
     * time, module run and time series set all match. createTree uses this to collapse consecutive
     * members into one leaf.
     */
    private static boolean isSameEnsemble(final FewsTimeSeriesHeader header1,
                                          final FewsTimeSeriesHeader header2) {
        if (!header1.getEnsembleMember().getEnsembleId().equals(header2.getEnsembleMember().getEnsembleId()))
            return false;
        if (!header1.getLocation().fastEquals(header2.getLocation()))
            return false;
        // Forecast times are compared as primitive values.
        if (header1.getExternalForecastTime() != header2.getExternalForecastTime())
            return false;
        if (!header1.getModuleRunDescriptor().fastEquals(header2.getModuleRunDescriptor()))
            return false;
        return header1.getTimeSeriesSet().equals(header2.getTimeSeriesSet());
    }

    Set<OverrideEqualsWrapper<TimeSeriesSet>> getInvisibleStatisticsSets() {
        return ObjectUtils.unsafe(invisibleStatisticsSets);
    }

    /**
     * Appends one evaluated series per on-the-fly definition to the given arrays. A definition
     * whose expression ends up with no source arrays is skipped instead of adding an empty series.
     */
    public void addOnTheFlyTimeSeries(TimeSeriesArrays<FewsTimeSeriesHeader> series, TimeSeriesView view, RegionConfig config) {
        for (final OnTheFlyTimeSeries ots : this.onTheFlyTimeSeries) {
            TimeSeriesArray<FewsTimeSeriesHeader> onTheFlyTsa = createOnTheFlyTimeSeriesArray(series, ots, view, config);
            if (onTheFlyTsa == null) { // expression has no source series
                continue;
            }
            series.add(onTheFlyTsa);
        }
    }

    /**
     * For each source set, reads its data through the view and stores it in the expression. It
     * builds two texts from the formula: one with table column names, used as the header caption,
     * and one with header text, used by the function. It then evaluates the expression at the
     * common times of the first source.
     */
    private static TimeSeriesArray<FewsTimeSeriesHeader> createOnTheFlyTimeSeriesArray(final TimeSeriesArrays<FewsTimeSeriesHeader> series,
                                                                                       final OnTheFlyTimeSeries ots,
                                                                                       final TimeSeriesView view,
                                                                                       final RegionConfig config) {
        String formula = ots.getFormula();
        String dashedFormula = ots.getFormula();
        TimeSeriesTableExpression expression = ots.getTimeSeriesTableExpression();
        try {
            int count = expression.getTimeSeriesSetsSize();
            for (int set = 0; set < count; set++) {
                final TimeSeriesArray<FewsTimeSeriesHeader> tsa = expression.getArray(set);
                final TimeSeriesSet timeSeriesSet = expression.getTimeSeriesSet(set);
                final TimeSeriesSet uniqueTimeSeriesSet;
                final FewsTimeSeriesHeader header;
                // With an array from an earlier evaluation, the per-header set of that array is
                // read again. Without one, the plain set is read and a header for it is made by
                // the view.
                if (tsa != null) {
                    header = tsa.getHeader();
                    uniqueTimeSeriesSet = FewsUtils.createUniqueTimeSeriesSetForHeader(timeSeriesSet, header);
                } else {
                    uniqueTimeSeriesSet = timeSeriesSet;
                    header = view.createTimeSeriesHeader(uniqueTimeSeriesSet);
                }
                // Fresh data replaces the expression's array on every evaluation, so values follow
                // the current view.
                TimeSeriesArray<FewsTimeSeriesHeader> arrayFromExpression = view.readOne(uniqueTimeSeriesSet);
                expression.setArray(set, arrayFromExpression);
                final String column = getTableColumnName(series, header);
                assert column != null;
                formula = TextUtils.replaceAll(formula, expression.getTag(set), column);
                dashedFormula = TextUtils.replaceAll(dashedFormula, expression.getTag(set), header.toString());
            }
        } catch (DataStoreException e) {
            // Store failures are rethrown unchecked, so the caller of addOnTheFlyTimeSeries sees
            // them instead of a partial series.
            throw new RuntimeException(e.getMessage(), e);
        }

        // No arrays means there is nothing to evaluate.
        if (expression.getArraysSize() == 0) {
            return null; // no source series to evaluate
        }
        // The first source supplies the value type of the result and the reference times for
        // getCommonTimesArray.
        TimeSeriesArray timeSeriesArray = expression.getArray(0);
        TimeSeriesSet onTheFlyTimeSeriesSet = getOnTheFlyTimeSeriesSet(ots, config);
        OnTheFlyFunction onTheFlyFunction = new OnTheFlyFunction(ots, dashedFormula);
        // The function and set are attached to the definition. Removal and export later find the
        // definition by this function's identity, and the set is reused by later evaluations.
        ots.setOnTheFlyFunction(onTheFlyFunction);
        ots.setOnTheFlyTimeSeriesSet(onTheFlyTimeSeriesSet);
        FewsStatisticHeader onTheFlyHeader = createOnTheFlyHeader(formula, view, onTheFlyFunction, onTheFlyTimeSeriesSet);
        // The time step is irregular because values are put only at the common times of the
        // sources.
        TimeSeriesArray onTheFlyTs = new TimeSeriesArray(timeSeriesArray.getType(), onTheFlyHeader, IrregularTimeStep.INSTANCE);
        for (long time : expression.getCommonTimesArray(timeSeriesArray)) {
            float value = getFloatValue(expression, time);
            onTheFlyTs.putValue(time, value);
        }
        return onTheFlyTs;
    }

    /**
     * Any result that is not a Number is stored as NaN.
     */
    private static float getFloatValue(TimeSeriesTableExpression expression, long time) {
        Object value = expression.getValue(time, true);
        if (!(value instanceof Number))
        // no numeric result, e.g. a missing value
        {
            return Float.NaN;
        }
        Number number = (Number) value;
        return number.floatValue();
    }

    /**
     * Returns the set cached on the definition. On first use it is derived from the expression's
     * first source set.
     */
    private static TimeSeriesSet getOnTheFlyTimeSeriesSet(final OnTheFlyTimeSeries ots,
                                                          final RegionConfig regionConfig) {
        if (ots.getOnTheFlyTimeSeriesSet() != null) {
            return ots.getOnTheFlyTimeSeriesSet();
        }
        TimeSeriesTableExpression expression = ots.getTimeSeriesTableExpression();
        return createOnTheFlyTimeSeriesSet(ots, regionConfig, expression.getTimeSeriesSet(0));
    }

    /**
     * Finds the first series in the list whose header has the same class and, for statistics, an
     * equal function and the same distinct label, and whose per-header set equals that of the
     * given header. Returns the table column name for that index, or null when none matches.
     */
    private static String getTableColumnName(final TimeSeriesArrays<FewsTimeSeriesHeader> tsa,
                                             final FewsTimeSeriesHeader header) {
        int i = 0;
        // we must find the original location, hence the FewsUtils.createUniqueTimeSeriesSetForHeader method and the isEqual-check below
        final TimeSeriesSet templateTimeSeriesSet = FewsUtils.createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header);
        for (; i < tsa.size(); i++) {
            final FewsTimeSeriesHeader headerInList = tsa.get(i).getHeader();
            if (headerInList.getClass() == header.getClass()) {
                if (header instanceof FewsStatisticHeader) {
                    final TimeSeriesStatisticalFunction function = ((FewsStatisticHeader) header).getTimeSeriesStatisticalFunction();
                    if (!function.equals(((FewsStatisticHeader) headerInList).getTimeSeriesStatisticalFunction()))
                        continue;
                    if (!TextUtils.equals(FewsUtils.getDistinctStatisticsLabel((FewsStatisticHeader) header), FewsUtils.getDistinctStatisticsLabel((FewsStatisticHeader) headerInList)))
                        continue;
                }
                final TimeSeriesSet headerListTimeSeriesSet = FewsUtils.createUniqueTimeSeriesSetForHeader(headerInList.getTimeSeriesSet(), headerInList);
                if (headerListTimeSeriesSet.timeSeriesEquals(templateTimeSeriesSet))
                    return TableModelUtils.getColumnName(i);
            }
        }
        return null;
    }

    /**
     * Builds a temporary set for the result: the first source set moved to a temporary location
     * named after the definition, a temporary parameter carrying the id of the group's first
     * parameter and the group id as name, and a shared temporary module instance. Only the main
     * ensemble member is selected and no location filter is applied. The group must hold at least
     * one parameter.
     */
    private static TimeSeriesSet createOnTheFlyTimeSeriesSet(OnTheFlyTimeSeries ots, RegionConfig regionConfig, TimeSeriesSet set) {
        Parameter.Builder parameterBuilder = regionConfig.getParameters().createTemporaryParameterBuilder();
        TimeSeriesSet baseSetTemporary = set.createForLocation(regionConfig.getLocations().createTemporaryLocationBuilder()
                .setId(ots.getName()).setName(ots.getName()).build());
        ParameterGroup parameterGroup = ots.getGroup();
        Parameter parameter = (Parameter) parameterGroup.getParameters().get(0);
        String parameterId = parameter.getId();
        Parameter temporaryParameter = parameterBuilder.setParameterGroup(parameterGroup)
                .setId(parameterId)
                .setName(parameterGroup.getId())
                .setShortName(parameterGroup.getId()).build();
        ModuleInstanceDescriptor descriptor = regionConfig.getModuleInstanceDescriptors().addTemporaryIfAbsent("On-the-fly");
        // Sample-valued sources make the result external historical. Any other value type makes it
        // temporary.
        TimeSeriesType type = set.getValueType() == TimeSeriesValueType.SAMPLE ? TimeSeriesType.EXTERNAL_HISTORICAL : TimeSeriesType.TEMPORARY;
        return baseSetTemporary.toBuilder().setParameter(temporaryParameter)
                .setModuleInstanceDescriptors(descriptor)
                .setTimeSeriesType(type).setEnsembleSelection(EnsembleSelection.ONLY_MAIN)
                .setSynchLevel(9).setLocationSelectionFilter(TimeSeriesSet.SelectionFilter.NONE)
                .build();
    }

    /**
     * Wraps the view's header for the temporary set into a statistic header carrying the function
     * and the column-name formula. That is what lets getOnTheFlyFunctionType recognise on-the-fly
     * rows.
     */
    private static FewsStatisticHeader createOnTheFlyHeader(String formula, TimeSeriesView view, OnTheFlyFunction function, TimeSeriesSet onTheFlyTimeSeriesSet) {
        try {
            return new FewsStatisticHeader(view.createTimeSeriesHeader(onTheFlyTimeSeriesSet), function, formula, "");
        } catch (DataStoreException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Adds a header for each on-the-fly source that the given headers do not already hold, reusing
     * the source array's header when there is one. The list therefore also covers data needed only
     * by expressions.
     */
    public void addOnTheFlyTimeSeriesSources(TimeSeriesView view, FewsTimeSeriesHeaders headers) throws DataStoreException {
        for (final OnTheFlyTimeSeries ots : this.onTheFlyTimeSeries) {
            final TimeSeriesTableExpression exp = ots.getTimeSeriesTableExpression();
            final int size = exp.getArraysSize();
            for (int i = 0; i < size; i++) {
                TimeSeriesArray<FewsTimeSeriesHeader> array = exp.getArray(i);
                FewsTimeSeriesHeader header = null;
                final TimeSeriesSet expressionSet;
                if (array != null) {
                    header = array.getHeader();
                    expressionSet = header.getTimeSeriesSet();
                } else {
                    expressionSet = exp.getTimeSeriesSet(i);
                }
                final OverrideEqualsWrapper<TimeSeriesSet> overrideEqualsWrapper = FewsUtils.wrapTimeSeriesSet(expressionSet);
                // Presence is checked by per-header set when a header is known, and by the plain
                // set otherwise.
                if (isAlreadyPresent(headers, header, overrideEqualsWrapper))
                    continue;

                final FewsTimeSeriesHeader expressionHeader = header != null ? header : view.createTimeSeriesHeader(expressionSet);
                headers.add(expressionHeader);
            }
        }
    }

    /**
     * Operates on the source time series of all on-the-fly time series. Sources that are already
     * present in the given headers are cleared from the on-the-fly source bookkeeping; the other
     * sources are marked invisible unless they were explicitly made visible.
     *
     * @param headers all headers in the chart
     */
    public void addOnTheFlyInvisibleTimeSeriesSources(final FewsTimeSeriesHeaders headers) {
        for (final OnTheFlyTimeSeries ots : this.onTheFlyTimeSeries) {
            final TimeSeriesTableExpression exp = ots.getTimeSeriesTableExpression();
            final int size = exp.getArraysSize();
            for (int i = 0; i < size; i++) {
                final TimeSeriesArray<FewsTimeSeriesHeader> array = exp.getArray(i);
                FewsTimeSeriesHeader header = null;
                final OverrideEqualsWrapper<TimeSeriesSet> overrideEqualsWrapper;
                if (array != null) {
                    header = array.getHeader();
                    overrideEqualsWrapper = FewsUtils.wrapTimeSeriesSet(header.getTimeSeriesSet());
                } else {
                    overrideEqualsWrapper = FewsUtils.wrapTimeSeriesSet(exp.getTimeSeriesSet(i));
                }
                // Sources the chart shows anyway leave the on-the-fly bookkeeping, so their
                // visibility is decided by the ordinary sets.
                if (isAlreadyPresent(headers, header, overrideEqualsWrapper)) {
                    visibleOnTheFlySourceSets.remove(overrideEqualsWrapper);
                    invisibleOnTheFlySourceSets.remove(overrideEqualsWrapper);
                } else {
                    // Other sources start hidden unless the user has explicitly checked them.
                    if (!visibleOnTheFlySourceSets.contains(overrideEqualsWrapper)) {
                        invisibleOnTheFlySourceSets.add(overrideEqualsWrapper);
                    }
                }
            }
        }
    }

    /**
     * Forgets all of one definition's sources in both on-the-fly source sets. It uses the same key
     * rule as addOnTheFlyInvisibleTimeSeriesSources: the array header's set, or the expression's
     * set when no array exists.
     */
    public void removeOnTheFlyInvisibleTimeSeriesSources(final OnTheFlyTimeSeries ots) {
        final TimeSeriesTableExpression exp = ots.getTimeSeriesTableExpression();
        final int size = exp.getArraysSize();
        for (int i = 0; i < size; i++) {
            final TimeSeriesArray<FewsTimeSeriesHeader> array = exp.getArray(i);
            final OverrideEqualsWrapper<TimeSeriesSet> overrideEqualsWrapper;
            if (array != null) {
                FewsTimeSeriesHeader header = array.getHeader();
                overrideEqualsWrapper = FewsUtils.wrapTimeSeriesSet(header.getTimeSeriesSet());
            } else {
                overrideEqualsWrapper = FewsUtils.wrapTimeSeriesSet(exp.getTimeSeriesSet(i));
            }
            visibleOnTheFlySourceSets.remove(overrideEqualsWrapper);
            invisibleOnTheFlySourceSets.remove(overrideEqualsWrapper);
        }
    }

    /**
     * A null header means only the set is known, so the set key is compared directly. Otherwise
     * the header's per-header set is used.
     */
    private static boolean isAlreadyPresent(final FewsTimeSeriesHeaders headers,
                                            final FewsTimeSeriesHeader header,
                                            final OverrideEqualsWrapper<TimeSeriesSet> overrideEqualsWrapper) {
        if (header == null)
            return isAlreadyPresent(headers, overrideEqualsWrapper);
        return isAlreadyPresent(headers, header);
    }

    private static boolean isAlreadyPresent(final FewsTimeSeriesHeaders headers, final FewsTimeSeriesHeader header) {
        return isAlreadyPresent(headers, FewsUtils.wrapTimeSeriesSet(FewsUtils.createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header)));
    }

    /**
     * A linear scan comparing the key with the wrapped per-header set of each header. An empty
     * list returns false.
     */
    private static boolean isAlreadyPresent(final FewsTimeSeriesHeaders headers, final OverrideEqualsWrapper<TimeSeriesSet> overrideEqualsWrapper) {
        for (int headerIndex = 0, headersSize = headers.size(); headerIndex < headersSize; headerIndex++) {
            final FewsTimeSeriesHeader alreadyPresentHeader = headers.get(headerIndex);
            final TimeSeriesSet alreadyPresentTimeSeriesSet = alreadyPresentHeader.getTimeSeriesSet();
            final TimeSeriesSet uniqueTimeSeriesSetForHeader = FewsUtils.createUniqueTimeSeriesSetForHeader(alreadyPresentTimeSeriesSet, alreadyPresentHeader);
            final OverrideEqualsWrapper<TimeSeriesSet> alreadyPresentSet = FewsUtils.wrapTimeSeriesSet(uniqueTimeSeriesSetForHeader);
            if (overrideEqualsWrapper.equals(alreadyPresentSet))
                return true;
        }
        return false;
    }

    public boolean containsOnTheFlySeries() {
        return !onTheFlyTimeSeries.isEmpty();
    }

    /**
     * Flips one header's state in the visibility sets, using the same location-filter test as
     * createNode. It does not touch the tree nodes and does not notify the listener.
     */
    public void toggleVisibility(final FewsTimeSeriesHeader header) {
        final boolean added = header.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
        boolean isVisible = isVisible(header, header instanceof FewsStatisticHeader, added);
        updateInvisibleSets(header, !isVisible);

    }

    /**
     * Check state of a plot group or sub-group row. It starts unchecked and is turned on by
     * createNode and insertAdditionalTimeSeriesAtSubNode. toString supplies the row text, which
     * resetCollapsedGroups also matches on.
     */
    public static class PlotNode implements Selectable {
        private final String name;
        private boolean selected = false;

        public PlotNode(final String name) {
            this.name = name;
        }

        @Override
        public void setSelected(final boolean selected) {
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
     * One series row: caption, legend icon and header. It starts checked, and createNode then sets
     * its state from the visibility sets.
     */
    private static class SeriesNode implements Selectable, IconProvider {
        private final String name;
        private final Icon icon;
        private boolean selected = true;
        private final FewsTimeSeriesHeader header;

        SeriesNode(final String name, final Icon icon, final FewsTimeSeriesHeader header) {
            this.name = name;
            this.icon = icon;
            this.header = header;
        }

        public FewsTimeSeriesHeader getHeader() {
            return header;
        }

        @Override
        public void setSelected(final boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        public Icon getIcon() {
            return icon;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A solid row that passes every check change on to its dashed partner, so the two rows are
     * switched together.
     */
    private static class RotatedMarkersSeriesNode extends SeriesNode {
        SeriesNode markerSeriesNode;

        RotatedMarkersSeriesNode(String name, Icon icon, FewsTimeSeriesHeader header, SeriesNode markerSeriesNode) {
            super(name, icon, header);
            this.markerSeriesNode = markerSeriesNode;
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            markerSeriesNode.setSelected(selected);
        }
    }
}
