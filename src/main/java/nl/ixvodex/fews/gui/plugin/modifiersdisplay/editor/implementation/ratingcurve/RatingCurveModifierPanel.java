/*
 * Builds a Swing editor that lets a user shift or scale a table rating curve, and shows the
 * original and modified curves side by side in a table and a chart. The host first injects the
 * modifier, the single original series and the period, then calls run, which reads the rating
 * curve valid at the period start and builds the GUI from that state. The user types a stage and a
 * discharge. On each keystroke RatingCurveModifierUtil computes the constant offset or percentage
 * that makes the curve pass through that point, and the panel applies that value to the modified
 * chart and table values and refits the axes. getEditorResult turns the current field texts back
 * into a TransformationRatingCurveModifier, and the static SUMMARY labels a stored modifier by its
 * kind.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeSeriesDisplayOptionsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.ratingcurve.RatingCurveChart;
import nl.ixvodex.fews.gui.plugin.ratingcurve.RatingCurveTableModel;
import nl.ixvodex.fews.gui.plugin.ratingcurve.RatingCurveValues;
import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.config.region.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.swing.JDropDownButton;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;

import org.jfree.data.Range;

/**
 * The same object is the editor and the PeriodConsumer and TimeSeriesDisplayOptionsConsumer, so
 * the host feeds it the period and display options and later reads the result from it.
 */
public class RatingCurveModifierPanel extends TimeSeriesEditor implements PeriodConsumer, TimeSeriesDisplayOptionsConsumer {
    private ModifierType editorType = null;
    /**
     * The one series accepted by setOriginalTimeSeriesArrays; its header supplies the location
     * name used to label the curves and the stage and discharge parameters for the chart and
     * table.
     */
    private TimeSeriesArray originalTimeSeriesArray = null;
    /**
     * Its start time picks the rating curve in initGui, and the whole period is passed on when the
     * result modifier is built.
     */
    private Period period = null;
    /**
     * The stored modifier; its first time series modifier is cast to
     * TransformationRatingCurveModifier wherever it is read, and it also supplies the chart title
     * and the result's editor type and time series sets.
     */
    private DisplayTimeSeriesModifier displayTimeSeriesModifier = null;
    /**
     * Set only when the curve read in initGui is a TableRatingCurve and stays null otherwise; it
     * converts discharge to stage and feeds the modifier value calculation.
     */
    private TableRatingCurve ratingCurve = null;
    private JRadioButton incrementRatingCurveOption = null;
    private JRadioButton multiplyRatingCurveOption = null;
    private JFormattedTextField dischargeTextField = null;
    private JFormattedTextField stageTextField = null;
    /**
     * Read-only: it shows the derived offset or percentage instead of taking input, yet its text
     * is what getEditorResult sends on.
     */
    private JFormattedTextField modifierValueField = null;

    /**
     * Two pairs built from the same curve, one pair for the chart and one for the table, and in
     * each pair the second copy is the one modifiers are applied to; the extrapolation key
     * listener adds points only to the chart pair.
     */
    private RatingCurveValues originalChartRatingCurveValues = null;
    private RatingCurveValues modifiedChartRatingCurveValues = null;
    private RatingCurveValues originalTableRatingCurveValues = null;
    private RatingCurveValues modifiedTableRatingCurveValues = null;

    private RatingCurveChart ratingCurveChart = null;

    /**
     * Shared by the three formatted fields and by the text written into them; the pattern keeps at
     * most four fraction digits and no grouping, so 12.345678 is shown as 12.3457.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("######.####");

    /**
     * True while initGui builds the GUI, so the item events fired by setSelected in
     * initializeInputFieldsFromModifier do not recompute the modifier from half-built state; if
     * initGui returns early the flag stays true, which leaves applyNewModifierValue and
     * getEditorResult inert.
     */
    private boolean disableEvents = false;
    /**
     * Starts as NONE so getPrecision has options to query before the host calls
     * setTimeSeriesDisplayOptions.
     */
    private TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.NONE;

    @Override
    public void setReferenceTimeSeriesArrays(TimeSeriesArrays referenceTimeSeriesArrays) {
        // not necessary for rating curve editor panel
    }

    /**
     * Writes the given stage and discharge into the input fields, formatted to four fraction
     * digits, and recomputes the modifier as if the user had typed them; the fields exist only
     * after run has built the GUI.
     */
    public void setExtrapolationPoint(float stage, float discharge) {
        stageTextField.setText(String.valueOf(decimalFormat.format(stage)));
        dischargeTextField.setText(String.valueOf(decimalFormat.format(discharge)));
        applyNewModifierValue(dischargeTextField, stageTextField, modifierValueField);
    }

    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }

    @Override
    public void setEditorType(ModifierType type) {
        if (type == null) {
            throw new IllegalArgumentException("editorType == null");
        }
        this.editorType = type;
    }

    @Override
    public ModifierType getEditorType() {
        if (editorType == null) {
            throw new IllegalStateException("ModifiersEditor" +
                    " not initialized properly yet. Use first method setEditorType ! ");
        }
        return editorType;
    }

    /**
     * Returns true when no modifier has been set yet. The field texts are committed first; text
     * that can't be parsed, such as an empty field, counts as edited.
     */
    @Override
    public boolean isEdited() {
        if (displayTimeSeriesModifier == null) {
            return true;
        }

        try {
            dischargeTextField.commitEdit();
            stageTextField.commitEdit();
        } catch (ParseException pe) {
            return true;
        }

        // The parsed field texts are compared exactly with the stored stage and discharge, so any
        // difference, even in the last float digit, counts as edited.
        TransformationRatingCurveModifier transformCurveModifier = (TransformationRatingCurveModifier) displayTimeSeriesModifier.getFirstTimeSeriesModifier();
        float dischargeText = Float.parseFloat(dischargeTextField.getText());
        float stageText = Float.parseFloat(stageTextField.getText());
        final boolean valuesChanged = dischargeText != transformCurveModifier.getDischarge() || stageText != transformCurveModifier.getStage();
        // opsChanged is false only when the selected option matches a stored value that is not
        // neutral: constant value with an incrementer other than 0, or percentage with a
        // multiplier other than 1; for example, percentage selected with a stored multiplier of
        // 1.1 gives false.
        final boolean opsChanged = !(incrementRatingCurveOption.isSelected() && transformCurveModifier.getIncrementer() != 0f || multiplyRatingCurveOption.isSelected() && transformCurveModifier.getMultiplier() != 1f);
        return valuesChanged || opsChanged;
    }

    @Override
    public void run() {
        // initGui dereferences the modifier, the original series and the period, so all three must
        // be set before run.
        initGui();
    }

    private void initGui() {
        // Set before the early returns below, so the flag stays true on those paths.
        disableEvents = true;

        // retrieve rating curve
        final RatingCurve ratingCurve = RatingCurveModifierUtil.readRatingCurve(originalTimeSeriesArray, period.getStartTime());
        // With no curve for the period start, the panel is left empty.
        if (ratingCurve == null) {
            return;
        }

        // A curve based on power equations gets only a warning label; the field stays null and no
        // input components are created.
        if (!(ratingCurve instanceof TableRatingCurve)) {
            final JPanel warningPanel = new JPanel(new BorderLayout());
            warningPanel.add(new JLabel("Modifier Display supports only table rating curve. Rating curve with stageToDischargePowerEquation(s) cannot be modified"), BorderLayout.CENTER);
            add(warningPanel);
            return;
        }

        this.ratingCurve = (TableRatingCurve) ratingCurve;
        final JPanel radioButtonPanel = createRadioButtonPanel();

        final JPanel inputPanel = new JPanel();
        // create components
        final JLabel stageLabel = new JLabel("stage");
        final JLabel dischargeLabel = new JLabel("discharge");
        final JLabel modifierValueLabel = new JLabel("constant value");

        // Forces '.' as the decimal separator whatever the default locale, so a value such as 1.5
        // parses the same everywhere; this runs before the fields are created with this format.
        decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols() {{
            setDecimalSeparator('.');
        }});

        stageTextField = new JFormattedTextField(decimalFormat);
        stageTextField.setColumns(15);
        dischargeTextField = new JFormattedTextField(decimalFormat);
        dischargeTextField.setColumns(15);
        modifierValueField = new JFormattedTextField(decimalFormat);
        modifierValueField.setColumns(15);
        modifierValueField.setEditable(false);
        JFormattedTextField extrapolatedField = new JFormattedTextField(decimalFormat);
        extrapolatedField.setColumns(15);
        extrapolatedField.setEditable(false);

        final JLabel extrapolateLabel = new JLabel("extrapolate to discharge: ");
        // A plain text field rather than a formatted one, so any text reaches the key listener and
        // is parsed there by extractValueFromText.
        final JTextField extrapolateTextField = new JTextField(15);

        extrapolateTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                float extrapolationDischarge = RatingCurveModifierUtil.extractValueFromText(extrapolateTextField.getText());
                // An unchanged value exits early, so the chart is not rebuilt on keys that do not
                // change the number.
                if (modifiedChartRatingCurveValues.getExtrapolationPoint() == extrapolationDischarge) {
                    return;
                }
                // Text that yields NaN clears any extrapolation point.
                if (Float.isNaN(extrapolationDischarge)) {
                    removeExtrapolationPoint();
                    return;
                }
                Range dischargeRange = RatingCurveModifierUtil.getDischargeRange(originalChartRatingCurveValues, modifiedChartRatingCurveValues);
                // A discharge inside the range already covered by the original and modified chart
                // values needs no extrapolation, so any earlier point is removed; only values
                // outside that range extend both curves.
                if (dischargeRange.contains(extrapolationDischarge)) {
                    removeExtrapolationPoint();
                    return;
                }
                // Qualified with the outer this because initGui's local ratingCurve shadows the
                // field; the table curve converts the discharge into the stage at which both
                // curves are extended.
                float extrapolationStage = RatingCurveModifierPanel.this.ratingCurve.toStage(extrapolationDischarge);
                originalChartRatingCurveValues.addExtrapolationPoint(extrapolationStage, extrapolationDischarge);
                modifiedChartRatingCurveValues.addExtrapolationPoint(extrapolationStage, extrapolationDischarge);
                adjustRangeRatingCurveGraph();
                repaint();
            }
        });

        JPanel inputPanel2 = createInputPanel(stageLabel, dischargeLabel, modifierValueLabel, extrapolateLabel, extrapolateTextField);

        setLayout(new BorderLayout());
        inputPanel.setLayout(new BorderLayout());
        inputPanel.add(inputPanel2, BorderLayout.CENTER);
        inputPanel.add(radioButtonPanel, BorderLayout.NORTH);

        // A ButtonGroup switch fires a deselect on one button and a select on the other; only
        // SELECTED is handled, so the modifier is recomputed once per switch, in the newly chosen
        // mode.
        incrementRatingCurveOption.addItemListener(event -> {
            if (event.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            modifierValueLabel.setText("constant value");
            applyNewModifierValue(dischargeTextField, stageTextField, modifierValueField);
        });

        multiplyRatingCurveOption.addItemListener(event -> {
            if (event.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            modifierValueLabel.setText("percentage");
            applyNewModifierValue(dischargeTextField, stageTextField, modifierValueField);
        });

        // Both fields recompute on every key release, so the modifier value and the curves follow
        // the typing; a NaN result from incomplete text leaves them unchanged.
        stageTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                applyNewModifierValue(dischargeTextField, stageTextField, modifierValueField);
            }
        });

        dischargeTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                applyNewModifierValue(dischargeTextField, stageTextField, modifierValueField);
            }
        });

        // Four copies of the same curve: the chart copies are built with true and the table copies
        // with false, and the modified copies are labelled with the location name plus "
        // modified".
        this.originalChartRatingCurveValues = RatingCurveModifierUtil.createRatingCurveValues(this.ratingCurve, originalTimeSeriesArray.getHeader().getLocationName(), true);
        this.modifiedChartRatingCurveValues = RatingCurveModifierUtil.createRatingCurveValues(this.ratingCurve, originalTimeSeriesArray.getHeader().getLocationName() + " modified", true);
        this.originalTableRatingCurveValues = RatingCurveModifierUtil.createRatingCurveValues(this.ratingCurve, originalTimeSeriesArray.getHeader().getLocationName(), false);
        this.modifiedTableRatingCurveValues = RatingCurveModifierUtil.createRatingCurveValues(this.ratingCurve, originalTimeSeriesArray.getHeader().getLocationName() + " modified", false);

        // Create chart
        createChart();

        JScrollPane ratingCurveTableScrollPanel = createRatingCurveTable();


        JToolBarPlus toolBar = createToolBar();
        // These buttons are appended after the zoom-in drop-down made by createToolBar; undo
        // reloads the fields from the stored modifier.
        toolBar.add("zoom_out.png", Messages.get("Global.ZoomOut"), "ctrl MINUS", zoomOutActionListener);
        toolBar.add("unzoom.png", Messages.get("Global.Unzoom"), "ctrl 0", unzoomActionListener);
        toolBar.add("undo.png", Messages.get("timeseriesdialog.undomod"), "ctrl Z", cancelButtonActionListener);

        JPanel outputPanel = new JPanel();
        outputPanel.setLayout(new BorderLayout());
        outputPanel.add(toolBar, BorderLayout.NORTH);
        outputPanel.add(ratingCurveChart, BorderLayout.CENTER);

        // The table goes on the left; the toolbar and chart go on the right.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ratingCurveTableScrollPanel, outputPanel);

        // The fields are filled from the stored modifier while events are still disabled, and only
        // then are the axes fitted to the resulting curves.
        initializeInputFieldsFromModifier();
        adjustRangeRatingCurveGraph();
        repaint();

        this.add(inputPanel, BorderLayout.NORTH);
        this.add(splitPane, BorderLayout.CENTER);

        // Reached only on the table curve path; from here on, key and item events update the
        // curves.
        disableEvents = false;
    }

    /**
     * Lays out a row of stage, discharge and modifier value fields, each label 5 pixels before its
     * field and each label after the first 20 pixels past the previous field. The extrapolation
     * label sits below at the left, with its field aligned under the discharge field; the fixed
     * preferred size of 200 by 60 holds both rows.
     */
    private JPanel createInputPanel(final JLabel stageLabel, final JLabel dischargeLabel, final JLabel modifierValueLabel, final JLabel extrapolateLabel, final JTextField extrapolateTextField) {
        JPanel inputPanel2 = new JPanel();

        SpringLayout springLayout = new SpringLayout();
        inputPanel2.setLayout(springLayout);

        springLayout.putConstraint(SpringLayout.WEST, stageLabel, 5, SpringLayout.WEST, inputPanel2);
        springLayout.putConstraint(SpringLayout.NORTH, stageLabel, 5, SpringLayout.NORTH, inputPanel2);
        springLayout.putConstraint(SpringLayout.WEST, stageTextField, 5, SpringLayout.EAST, stageLabel);
        springLayout.putConstraint(SpringLayout.NORTH, stageTextField, 5, SpringLayout.NORTH, inputPanel2);
        springLayout.putConstraint(SpringLayout.WEST, dischargeLabel, 20, SpringLayout.EAST, stageTextField);
        springLayout.putConstraint(SpringLayout.NORTH, dischargeLabel, 5, SpringLayout.NORTH, inputPanel2);
        springLayout.putConstraint(SpringLayout.WEST, dischargeTextField, 5, SpringLayout.EAST, dischargeLabel);
        springLayout.putConstraint(SpringLayout.NORTH, dischargeTextField, 5, SpringLayout.NORTH, inputPanel2);
        springLayout.putConstraint(SpringLayout.WEST, modifierValueLabel, 20, SpringLayout.EAST, dischargeTextField);
        springLayout.putConstraint(SpringLayout.NORTH, modifierValueLabel, 5, SpringLayout.NORTH, inputPanel2);
        springLayout.putConstraint(SpringLayout.WEST, modifierValueField, 5, SpringLayout.EAST, modifierValueLabel);
        springLayout.putConstraint(SpringLayout.NORTH, modifierValueField, 5, SpringLayout.NORTH, inputPanel2);

        springLayout.putConstraint(SpringLayout.WEST, extrapolateLabel, 5, SpringLayout.WEST, inputPanel2);
        springLayout.putConstraint(SpringLayout.NORTH, extrapolateLabel, 5, SpringLayout.SOUTH, stageTextField);

        springLayout.putConstraint(SpringLayout.WEST, extrapolateTextField, 0, SpringLayout.WEST, dischargeTextField);
        springLayout.putConstraint(SpringLayout.NORTH, extrapolateTextField, 5, SpringLayout.SOUTH, stageTextField);

        inputPanel2.add(stageLabel);
        inputPanel2.add(stageTextField);
        inputPanel2.add(dischargeLabel);
        inputPanel2.add(dischargeTextField);
        inputPanel2.add(modifierValueLabel);
        inputPanel2.add(modifierValueField);

        inputPanel2.add(extrapolateLabel);
        inputPanel2.add(extrapolateTextField);

        inputPanel2.setPreferredSize(new Dimension(200, 60));
        return inputPanel2;
    }

    private void createChart() {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) originalTimeSeriesArray.getHeader();
        // The chart gets the original and modified chart values in that order, the discharge and
        // stage parameters from the header, and the stored modifier's descriptor name; the panel
        // itself is the first argument.
        this.ratingCurveChart = new RatingCurveChart(this, new RatingCurveValues[]{originalChartRatingCurveValues, modifiedChartRatingCurveValues}, header.getRatingCurveDischargeParameter(), header.getRatingCurveStageParameter(), displayTimeSeriesModifier.getModifierDescriptor().getName());
    }

    private JScrollPane createRatingCurveTable() {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) originalTimeSeriesArray.getHeader();
        // The table gets the table pair in the same original-then-modified order, with the stage
        // parameter before the discharge parameter.
        RatingCurveTableModel ratingCurveTableModel = new RatingCurveTableModel(new RatingCurveValues[]{originalTableRatingCurveValues, modifiedTableRatingCurveValues}, header.getRatingCurveStageParameter(), header.getRatingCurveDischargeParameter());
        JTablePlus ratingCurveTable = new JTablePlus();
        JScrollPane container = new JScrollPane(ratingCurveTable);
        ratingCurveTable.setModel(ratingCurveTableModel);
        return container;
    }

    private JToolBarPlus createToolBar() {
        JToolBarPlus toolbar = new JToolBarPlus();
        // Icons are loaded relative to TimeSeriesDialog.
        toolbar.setIconResource(TimeSeriesDialog.class, "icons");
        JDropDownButton zoomInButton = toolbar.addDropDownButton("zoom_in.png", Messages.get("Global.ZoomIn"), "ctrl EQUALS", zoomInActionListener);
        // The zoom-in drop-down holds two selectable entries that toggle zooming along each chart
        // axis, passed true for the domain axis and false for the range axis.
        zoomInButton.getDropDownButtonModel().addSelectableMenu(null, Messages.get("Global.AllowDomainAxisZoom"), "ctrl H", toggleEnableHorizontalAxisZoom, true, "AllowDomainAxisZoom");
        zoomInButton.getDropDownButtonModel().addSelectableMenu(null, Messages.get("Global.AllowRangeAxisZoom"), "ctrl I", toggleEnableVerticalAxisZoom, false, "AllowRangeAxisZoom");
        return toolbar;
    }

    private JPanel createRadioButtonPanel() {
        JLabel label = new JLabel("modify the rating curve with a");
        // Constant value is selected at start, and the ButtonGroup keeps exactly one option
        // selected.
        incrementRatingCurveOption = new JRadioButton("constant value", true);
        multiplyRatingCurveOption = new JRadioButton("percentage", false);
        ButtonGroup group = new ButtonGroup();
        group.add(incrementRatingCurveOption);
        group.add(multiplyRatingCurveOption);
        JPanel container = new JPanel();
        container.add(label);
        container.setLayout(new FlowLayout(FlowLayout.LEFT));
        container.add(incrementRatingCurveOption);
        container.add(multiplyRatingCurveOption);
        return container;
    }

    /**
     * Resets the inputs and the modified curves to what the stored modifier describes; called on
     * the first build and by undo.
     */
    private void initializeInputFieldsFromModifier() {
        TransformationRatingCurveModifier timeSeriesModifier = (TransformationRatingCurveModifier) displayTimeSeriesModifier.getFirstTimeSeriesModifier();
        // Extrapolation points are cleared before reloading, so the later axis fit covers only the
        // curves themselves.
        modifiedChartRatingCurveValues.removeExtrapolationPoint();
        modifiedTableRatingCurveValues.removeExtrapolationPoint();
        originalChartRatingCurveValues.removeExtrapolationPoint();
        modifiedTableRatingCurveValues.removeExtrapolationPoint();
        // A nonzero incrementer means constant value mode, otherwise a multiplier other than 1
        // means percentage mode, and neither means no modification, with empty fields.
        if (timeSeriesModifier.getIncrementer() != 0) {
            float incrementer = timeSeriesModifier.getIncrementer();
            modifierValueField.setText(String.valueOf(incrementer));
            incrementRatingCurveOption.setSelected(true);
            stageTextField.setText(String.valueOf(timeSeriesModifier.getStage()));
            dischargeTextField.setText(String.valueOf(timeSeriesModifier.getDischarge()));
        } else if (timeSeriesModifier.getMultiplier() != 1) {
            // A stored multiplier is shown as a percentage: 1.25 becomes (1.25 - 1) * 100 = 25,
            // and 0.75 becomes -25.
            final float multiplierPercentage = (timeSeriesModifier.getMultiplier() - 1) * 100;
            modifierValueField.setText(String.valueOf(multiplierPercentage));
            multiplyRatingCurveOption.setSelected(true);
            stageTextField.setText(String.valueOf(timeSeriesModifier.getStage()));
            dischargeTextField.setText(String.valueOf(timeSeriesModifier.getDischarge()));
        } else {
            stageTextField.setText("");
            dischargeTextField.setText("");
            modifierValueField.setText("");
            incrementRatingCurveOption.setSelected(true);
            modifiedChartRatingCurveValues.applyConstantValueModifier(0f);
        }
        // Applies the value now in the modifier field to both modified copies in the selected
        // mode, so the curves match what the field shows.
        if (incrementRatingCurveOption.isSelected()) {
            modifiedChartRatingCurveValues.applyConstantValueModifier(RatingCurveModifierUtil.extractValueFromText(modifierValueField.getText()));
            modifiedTableRatingCurveValues.applyConstantValueModifier(RatingCurveModifierUtil.extractValueFromText(modifierValueField.getText()));
        } else {
            modifiedChartRatingCurveValues.applyMultiplierValueModifier(RatingCurveModifierUtil.extractValueFromText(modifierValueField.getText()));
            modifiedTableRatingCurveValues.applyMultiplierValueModifier(RatingCurveModifierUtil.extractValueFromText(modifierValueField.getText()));
        }
    }

    /**
     * Undo discards typed changes by reloading from the stored modifier, then refits the axes.
     */
    private final ActionListener cancelButtonActionListener = event -> {
        initializeInputFieldsFromModifier();
        adjustRangeRatingCurveGraph();
        repaint();
    };

    /**
     * Unzoom refits both axes to the curve data instead of restoring an earlier zoom.
     */
    private final ActionListener unzoomActionListener = event -> adjustRangeRatingCurveGraph();

    private final ActionListener zoomOutActionListener = event -> ratingCurveChart.zoom(false);

    private final ActionListener toggleEnableHorizontalAxisZoom = event -> ratingCurveChart.toggleHorizontalZoom();

    private final ActionListener toggleEnableVerticalAxisZoom = event -> ratingCurveChart.toggleVerticalZoom();

    private final ActionListener zoomInActionListener = event -> ratingCurveChart.zoom(true);

    /**
     * Only the chart copies carry extrapolation points, so only they are cleared before the axes
     * are refitted.
     */
    private void removeExtrapolationPoint() {
        originalChartRatingCurveValues.removeExtrapolationPoint();
        modifiedChartRatingCurveValues.removeExtrapolationPoint();
        adjustRangeRatingCurveGraph();
        ratingCurveChart.rebuildAnnotations();
        repaint();
    }

    private void adjustRangeRatingCurveGraph() {
        Range stageRange = RatingCurveModifierUtil.getStageRange(originalChartRatingCurveValues, modifiedChartRatingCurveValues);
        Range dischargeRange = RatingCurveModifierUtil.getDischargeRange(originalChartRatingCurveValues, modifiedChartRatingCurveValues);

        // Discharge goes on the horizontal axis and stage on the vertical one; each axis starts at
        // the data's lower bound and ends 10 percent past its upper bound, so a discharge range of
        // 0 to 200 gives a horizontal axis of 0 to 220.
        Range horizontalRange = new Range(dischargeRange.getLowerBound(), dischargeRange.getUpperBound() * 1.1);
        Range verticalRange = new Range(stageRange.getLowerBound(), stageRange.getUpperBound() * 1.1);

        ratingCurveChart.setHorizontalAxisRange(horizontalRange);
        ratingCurveChart.setVerticalAxisRange(verticalRange);
        ratingCurveChart.rebuildAnnotations();
    }

    /**
     * The parameters shadow the fields of the same name, and every caller passes those fields.
     */
    private void applyNewModifierValue(JTextField dischargeTextField, JTextField stageTextField, JTextField modifierValueField) {
        // Ignores events fired while initGui is still building, or after it returned early.
        if (disableEvents) {
            return;
        }
        // Computes the offset or percentage that moves the curve through the typed stage and
        // discharge in the selected mode; a NaN result leaves the fields and curves untouched.
        float differenceValue = RatingCurveModifierUtil.getModifierValue(stageTextField.getText(), dischargeTextField.getText(), ratingCurve, incrementRatingCurveOption.isSelected());
        if (Float.isNaN(differenceValue)) {
            return;
        }
        // The field shows the value rounded to four fraction digits while the curves get the
        // unrounded value; getEditorResult reads the text, so it works with the rounded one.
        modifierValueField.setText(String.valueOf(decimalFormat.format(differenceValue)));
        if (incrementRatingCurveOption.isSelected()) {
            modifiedChartRatingCurveValues.applyConstantValueModifier(differenceValue);
            modifiedTableRatingCurveValues.applyConstantValueModifier(differenceValue);
        } else {
            modifiedChartRatingCurveValues.applyMultiplierValueModifier(differenceValue);
            modifiedTableRatingCurveValues.applyMultiplierValueModifier(differenceValue);
        }
        adjustRangeRatingCurveGraph();
        ratingCurveChart.rebuildAnnotations();
        repaint();
    }

    @Override
    public void setModifier(DisplayTimeSeriesModifier modifier) {
        this.displayTimeSeriesModifier = modifier;
    }

    @Override
    public TimeSeriesEditorResults getEditorResult() {
        // While events are disabled there is no complete GUI state to read, so no result is
        // produced.
        if (disableEvents) {
            return null;
        }
        // The result is built from the field texts, not from the curves, so what is saved is what
        // the fields show; a null from the util means there is no result.
        TransformationRatingCurveModifier modifier = RatingCurveModifierUtil.createDisplayRatingCurveModifier(period, modifierValueField.getText(), stageTextField.getText(), dischargeTextField.getText(), incrementRatingCurveOption.isSelected());
        if (modifier == null) {
            return null;
        }
        // The result keeps the stored modifier's editor type and time series sets.
        return new TimeSeriesEditorResults(displayTimeSeriesModifier.getModifierEditorType(), modifier, displayTimeSeriesModifier.getTimeSeriesSets());
    }

    @Override
    public void setOriginalTimeSeriesArrays(TimeSeriesArrays originalTimeSeriesArrays, TimeSeriesArrays readonlyTimeSeriesArrays) {
        // Exactly one series is accepted, and the read-only arrays are ignored.
        if (originalTimeSeriesArrays.size() != 1) {
            throw new RuntimeException("Only one time series array is allowed to be injected in the rating curve panel");
        }
        this.originalTimeSeriesArray = originalTimeSeriesArrays.get(0);
    }

    @Override
    public void updateOriginalTimeSeriesArrays(TimeSeriesArrays originalTimeSeriesArrays, TimeSeriesArrays readonlyTimeSeriesArrays) {
        // not necessary for rating curve editor panel
    }

    @Override
    public void setDefaultValueTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) {
        // not necessary, rating curve has no default value.
    }

    @Override
    public void setTimeSeriesDisplayOptions(TimeSeriesDisplayOptions timeSeriesDisplayOptions) {
        this.timeSeriesDisplayOptions = timeSeriesDisplayOptions;
    }

    /**
     * Labels a stored rating curve modifier by kind: a multiplier of exactly 1 is reported as
     * constant value and any other multiplier as percentage; the parameter type is not used.
     */
    public static final DisplayTimeSeriesModifierSummary SUMMARY = (modifier, parameterType) -> {
        TransformationRatingCurveModifier rcModifier = (TransformationRatingCurveModifier) modifier;
        if (rcModifier.getMultiplier() == 1) {
            return "constant value";
        } else {
            return "percentage";
        }
    };

    /**
     * Precision comes from the display options for the parameter, with no qualifiers, the main
     * ensemble member and true as the flag; before options are set it queries NONE.
     */
    public int getPrecision(Parameter parameter) {
        return timeSeriesDisplayOptions.getPrecision(parameter, QualifierSet.NONE, true, EnsembleMember.MAIN);
    }
}
