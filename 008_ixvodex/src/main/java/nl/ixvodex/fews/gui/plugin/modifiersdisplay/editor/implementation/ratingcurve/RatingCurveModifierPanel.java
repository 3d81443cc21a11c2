/*
 * Lets a user shift or scale a table rating curve by entering one stage/discharge point, and turns
 * that input into a TransformationRatingCurveModifier. The caller injects the editor type, the
 * stored modifier, exactly one time series array and a period, then calls run(); initGui reads all
 * of these to take the curve at the period start and build the input fields, a table and a chart.
 * Four RatingCurveValues objects are shared state: an original and a modified copy for the chart,
 * and the same pair for the table. Each key release or option switch recomputes the modifier value
 * through RatingCurveModifierUtil and reapplies it to both modified copies. The disableEvents flag
 * blocks that recomputation, and result building, until the whole GUI is built.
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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.ratingcurve.RatingCurveChart;
import nl.ixvodex.fews.gui.plugin.ratingcurve.RatingCurveTableModel;
import nl.ixvodex.fews.gui.plugin.ratingcurve.RatingCurveValues;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.config.region.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveType;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.swing.JDropDownButton;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;

import org.jfree.data.Range;

/**
 * GUI Panel which is used to display the values of the modifier for the rating curve and to obtain the new values from user input.
 */
public class RatingCurveModifierPanel extends TimeSeriesEditor implements PeriodConsumer {

    // -------------------------------------------
    // -- Attributes
    // -------------------------------------------
    private ModifierType editorType = null;
    /**
     * The single array passed to setOriginalTimeSeriesArrays; initGui reads the rating curve from
     * it, and its header supplies the location name and the stage and discharge parameters.
     */
    private TimeSeriesArray originalTimeSeriesArray = null;
    private Period period = null;
    private DisplayTimeSeriesModifier displayTimeSeriesModifier = null;
    /**
     * Assigned in initGui only after the curve turns out not to be a power equation; it stays null
     * when only the warning label is shown.
     */
    private TableRatingCurve ratingCurve = null;

    /**
     * Both options sit in one ButtonGroup, so one is selected at a time; the selected one chooses
     * between the constant-value and the multiplier path in every recomputation and in the result.
     */
    private JRadioButton incrementRatingCurveOption = null;
    private JRadioButton multiplyRatingCurveOption = null;
    /**
     * The stage and discharge fields hold the point the user wants the curve to pass through;
     * modifierValueField only displays the value derived from that point.
     */
    private JFormattedTextField dischargeTextField = null;
    private JFormattedTextField stageTextField = null;
    private JFormattedTextField modifierValueField = null;

    /**
     * The chart pair is the only one that ever receives an extrapolation point; the table pair is
     * built from the same curve with the last createRatingCurveValues flag set to false instead of
     * true.
     */
    private RatingCurveValues originalChartRatingCurveValues = null;
    private RatingCurveValues modifiedChartRatingCurveValues = null;

    private RatingCurveValues originalTableRatingCurveValues = null;
    private RatingCurveValues modifiedTableRatingCurveValues = null;

    private RatingCurveChart ratingCurveChart = null;

    /**
     * Rounds to at most four fraction digits, so 12.345678 is shown as "12.3457". initGui replaces
     * its symbols so the separator is '.', keeping formatted text readable by Float.parseFloat.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("######.####");

    private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    /**
     * Set true at the start of initGui and cleared only at its last line; if initGui returns
     * early, it stays true and getEditorResult keeps returning null.
     */
    private boolean disableEvents = false;

    /**
     * Chooses the summary text from the multiplier alone: a multiplier of exactly 1.00f reads as
     * "constant value", and any other value, such as 1.2f, reads as "percentage".
     */
    public static final DisplayTimeSeriesModifierSummary SUMMARY = (modifier, timeSeriesDisplayContext) -> {
        if (((TransformationRatingCurveModifier) modifier).getMultiplier() == 1.00f)
            return "constant value";
        else
            return "percentage";
    };

    @Override
    public void setReferenceTimeSeriesArrays(TimeSeriesArrays referenceTimeSeriesArrays) {
        // Not applicable to this modifier
    }

    /**
     * The first argument goes into the stage field and the second into the discharge field, both
     * rounded by decimalFormat, and the modifier is then recomputed from them as if the user had
     * typed them.
     */
    public void setExtrapolationPoint(float x, float y) {
        stageTextField.setText(String.valueOf(decimalFormat.format(x)));
        dischargeTextField.setText(String.valueOf(decimalFormat.format(y)));
        applyNewModifierValue(dischargeTextField, stageTextField, modifierValueField);
    }

    /**
     * The start time selects which rating curve initGui reads, and the whole period is passed on
     * when getEditorResult builds the modifier.
     */
    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }

    @SuppressWarnings("ParameterHidingMemberVariable")
    public void setEditorType(ModifierType editorType) {
        // Rejects null so that getEditorResult-side callers of getEditorType can rely on a
        // non-null type once this has been called.
        if (editorType == null) {
            throw new IllegalArgumentException("editorType == null");
        } else {
            this.editorType = editorType;
        }
    }

    @Override
    public ModifierType getEditorType() {
        if (editorType == null) {
            throw new IllegalStateException("ModifiersEditor not initialized properly yet. Use first method setEditorType ! ");
        }
        return editorType;
    }

    /**
     * Compares the point in the fields and the selected option with the stored modifier; with no
     * stored modifier the panel always counts as edited.
     */
    public boolean isEdited() {
        if (displayTimeSeriesModifier == null) return true;

        // Make sure the current edit in the textfield is saved
        try {
            // Pushes the text being typed into the field value. Text the format can't parse, such
            // as an empty field, can't match the stored point, so the panel counts as edited.
            dischargeTextField.commitEdit();
            stageTextField.commitEdit();
        } catch (ParseException e) {
            return true;
        }

        TransformationRatingCurveModifier modifier =
            (TransformationRatingCurveModifier) displayTimeSeriesModifier.getFirstTimeSeriesModifier();

        // The text is parsed again rather than read from the field value, so the comparison uses
        // exactly the digits shown.
        float editorDischarge = Float.parseFloat(dischargeTextField.getText());
        float editorStage = Float.parseFloat(stageTextField.getText());

        // Exact float comparison works for an untouched field because
        // initializeInputFieldsFromModifier wrote String.valueOf of the stored float, which parses
        // back to the same float.
        boolean samePoint = editorDischarge == modifier.getDischarge() && editorStage == modifier.getStage();

        // The option counts as unchanged when the selected button matches the kind of modifier
        // stored: constant with a nonzero incrementer, or percentage with a multiplier other than
        // 1. For example, a stored incrementer 0.2 at stage 3 and discharge 10, left as shown with
        // constant selected, gives false.
        boolean sameOption = incrementRatingCurveOption.isSelected() && modifier.getIncrementer() != 0 ||
            multiplyRatingCurveOption.isSelected() && modifier.getMultiplier() != 1.0f;

        return !(samePoint && sameOption); // Edited if the point or the option is changed
    }

    public void run() {
        initGui();
    }

    /**
     * Builds the whole editor; listeners are attached before the fields are filled, which is why
     * disableEvents is raised first.
     */
    private void initGui() {
        disableEvents = true;

        RatingCurve ratingCurve1 = RatingCurveModifierUtil.readRatingCurve(originalTimeSeriesArray, period.getStartTime());
        // Without a rating curve at the period start nothing is added, leaving the panel empty.
        if (ratingCurve1 == null) return;
        // Power-equation curves get only an explanatory label; none of the fields, curves or chart
        // are created for them.
        if (ratingCurve1.getType() == RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION) {
            // Display a warning label to the user saying that equations are not supported
            JPanel warningPanel = new JPanel(new BorderLayout());
            warningPanel.add(new JLabel("Modifier Display supports only table rating curve. " +
                "Rating curve with stageToDischargePowerEquation(s) cannot be modified"), BorderLayout.CENTER);
            add(warningPanel);
            return;
        }

        // Every curve type other than the power equation is treated as a table curve by this cast.
        this.ratingCurve = (TableRatingCurve) ratingCurve1;

        JPanel radioButtonPanel = createRadioButtonPanel();

        JPanel editGraphPanel = new JPanel();

        JLabel stageLabel = new JLabel("stage");
        JLabel dischargeLabel = new JLabel("discharge");
        JLabel modifierValueLabel = new JLabel("constant value");

        // Fixes the decimal separator to '.' whatever the default locale, matching String.valueOf
        // output and Float.parseFloat.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');

        decimalFormat.setDecimalFormatSymbols(otherSymbols);

        stageTextField = new JFormattedTextField(decimalFormat);
        stageTextField.setColumns(15);
        dischargeTextField = new JFormattedTextField(decimalFormat);
        dischargeTextField.setColumns(15);
        modifierValueField = new JFormattedTextField(decimalFormat);
        modifierValueField.setColumns(15);
        modifierValueField.setEditable(false); // No direct field editing for modifier
        JFormattedTextField testTextField = new JFormattedTextField(decimalFormat);
        testTextField.setColumns(15);
        testTextField.setEditable(false); // No direct field editing for modifier

        JLabel extrapolateLabel = new JLabel("extrapolate to discharge: ");    // TODO : MESSAGES
        final JTextField extrapolateTextField = new JTextField(15);

        // On each key release the typed discharge is compared with the current extrapolation
        // point; an unchanged value does nothing. NaN is never equal to itself, so a NaN result
        // always reaches the isNaN check below and removes the point.
        extrapolateTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                float newExtrapolation = RatingCurveModifierUtil.extractValueFromText(extrapolateTextField.getText());
                if (modifiedChartRatingCurveValues.getExtrapolationPoint() == newExtrapolation) return;

                if (Float.isNaN(newExtrapolation)) {
                    removeExtrapolationPoint();
                    return;
                }
                Range dischargeRange = RatingCurveModifierUtil.getDischargeRange(originalChartRatingCurveValues, modifiedChartRatingCurveValues);
                // A discharge already covered by the original or modified curve needs no
                // extrapolation, so any earlier point is dropped; for a range 0 to 500, typing 300
                // removes the point and typing 800 adds one.
                if (dischargeRange.contains(newExtrapolation)) {
                    removeExtrapolationPoint();
                    return;
                }
                // The stage for the new point comes from the unmodified table curve, and the point
                // is added to both chart curves so they extend to the same discharge.
                float extrapolationStage = ratingCurve.toStage(newExtrapolation);
                originalChartRatingCurveValues.addExtrapolationPoint(extrapolationStage, newExtrapolation);
                modifiedChartRatingCurveValues.addExtrapolationPoint(extrapolationStage, newExtrapolation);
                // Axes are recomputed because the extrapolation point widens the discharge range.
                adjustRangeRatingCurveGraph();
                repaint();
            }
        });

        JPanel editTextPanel = createInputPanel(stageLabel, dischargeLabel, modifierValueLabel, extrapolateLabel, extrapolateTextField);

        setLayout(new BorderLayout());
        editGraphPanel.setLayout(new BorderLayout());
        editGraphPanel.add(editTextPanel, BorderLayout.CENTER);
        editGraphPanel.add(radioButtonPanel, BorderLayout.NORTH);

        // Listeners for the components
        incrementRatingCurveOption.addItemListener(event -> {
            // Switching buttons fires a DESELECTED event on the old button as well; filtering on
            // SELECTED recomputes once per switch.
            if (event.getStateChange() != ItemEvent.SELECTED) return;
            modifierValueLabel.setText("constant value");
            applyNewModifierValue(dischargeTextField, stageTextField, modifierValueField);
        });

        multiplyRatingCurveOption.addItemListener(event -> {
            if (event.getStateChange() != ItemEvent.SELECTED) return;
            modifierValueLabel.setText("percentage");
            applyNewModifierValue(dischargeTextField, stageTextField, modifierValueField);
        });

        // keyReleased is used so the field text already includes the typed character when the
        // modifier is recomputed.
        stageTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                applyNewModifierValue(dischargeTextField, stageTextField, modifierValueField);
            }
        });

        dischargeTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                applyNewModifierValue(dischargeTextField, stageTextField, modifierValueField);
            }
        });


        // All four value sets must exist before createChart and createRatingCurveTable, which take
        // them as their series.
        originalChartRatingCurveValues = RatingCurveModifierUtil.createRatingCurveValues(this.ratingCurve,
            originalTimeSeriesArray.getHeader().getLocationName(), true);
        modifiedChartRatingCurveValues = RatingCurveModifierUtil.createRatingCurveValues(this.ratingCurve,
            originalTimeSeriesArray.getHeader().getLocationName() + " modified", true);
        originalTableRatingCurveValues = RatingCurveModifierUtil.createRatingCurveValues(this.ratingCurve,
            originalTimeSeriesArray.getHeader().getLocationName(), false);
        modifiedTableRatingCurveValues = RatingCurveModifierUtil.createRatingCurveValues(this.ratingCurve,
            originalTimeSeriesArray.getHeader().getLocationName() + " modified", false);

        createChart();

        // Create Table for the ratingCurve
        JScrollPane table = createRatingCurveTable();

        // Tool bar for the ratingCurve chart
        JToolBarPlus toolBar = createToolBar();
        // These are added after the zoom-in drop-down created in createToolBar, so the toolbar
        // reads zoom in, zoom out, unzoom, undo.
        toolBar.add("zoom_out.png", MESSAGES.getString("Global.ZoomOut"), "ctrl MINUS", zoomOutActionListener);
        toolBar.add("unzoom.png", MESSAGES.getString("Global.Unzoom"), "ctrl 0", unzoomActionListener);
        toolBar.add("undo.png", MESSAGES.getString("timeseriesdialog.undomod"), "ctrl Z", cancelButtonActionListener);

        JPanel graphPanel = new JPanel();
        graphPanel.setLayout(new BorderLayout());
        graphPanel.add(toolBar, BorderLayout.NORTH);
        graphPanel.add(ratingCurveChart, BorderLayout.CENTER);

        JSplitPane tableChartSplitPane =
            new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, table, graphPanel);

        // Filling the fields while disableEvents is still true means the setSelected calls inside
        // fire item events that return at once in applyNewModifierValue.
        initializeInputFieldsFromModifier();
        adjustRangeRatingCurveGraph();
        repaint();

        this.add(editGraphPanel, BorderLayout.NORTH);
        this.add(tableChartSplitPane, BorderLayout.CENTER);

        // Only from here on do key and item events recompute the modifier and getEditorResult
        // return a result.
        disableEvents = false;
    }

    /**
     * Lays out stage, discharge and modifier value on one row and the extrapolation field on a
     * second row, left-aligned with the discharge field.
     */
    private JPanel createInputPanel(JLabel stageLabel, JLabel dischargeLabel, JLabel modifierValueLabel, JLabel extrapolateLabel, JTextField extrapolateTextField) {
        JPanel panel = new JPanel();
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);
        // Add Stage input field
        layout.putConstraint(SpringLayout.WEST, stageLabel, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, stageLabel, 5, SpringLayout.NORTH, panel);
        layout.putConstraint(SpringLayout.WEST, stageTextField, 5, SpringLayout.EAST, stageLabel);
        layout.putConstraint(SpringLayout.NORTH, stageTextField, 5, SpringLayout.NORTH, panel);

        // Add Discharge input field
        layout.putConstraint(SpringLayout.WEST, dischargeLabel, 20, SpringLayout.EAST, stageTextField);
        layout.putConstraint(SpringLayout.NORTH, dischargeLabel, 5, SpringLayout.NORTH, panel);
        layout.putConstraint(SpringLayout.WEST, dischargeTextField, 5, SpringLayout.EAST, dischargeLabel);
        layout.putConstraint(SpringLayout.NORTH, dischargeTextField, 5, SpringLayout.NORTH, panel);

        // Add Modifier Value output field
        layout.putConstraint(SpringLayout.WEST, modifierValueLabel, 20, SpringLayout.EAST, dischargeTextField);
        layout.putConstraint(SpringLayout.NORTH, modifierValueLabel, 5, SpringLayout.NORTH, panel);
        layout.putConstraint(SpringLayout.WEST, modifierValueField, 5, SpringLayout.EAST, modifierValueLabel);
        layout.putConstraint(SpringLayout.NORTH, modifierValueField, 5, SpringLayout.NORTH, panel);

        // Extrapolation input field
        layout.putConstraint(SpringLayout.WEST, extrapolateLabel, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, extrapolateLabel, 5, SpringLayout.SOUTH, stageTextField);
        layout.putConstraint(SpringLayout.WEST, extrapolateTextField, 0, SpringLayout.WEST, dischargeTextField);
        layout.putConstraint(SpringLayout.NORTH, extrapolateTextField, 5, SpringLayout.SOUTH, stageTextField);

        panel.add(stageLabel);
        panel.add(stageTextField);
        panel.add(dischargeLabel);
        panel.add(dischargeTextField);
        panel.add(modifierValueLabel);
        panel.add(modifierValueField);
        panel.add(extrapolateLabel);
        panel.add(extrapolateTextField);

        // The SpringLayout constraints never tie the panel's own east or south edge, so this fixed
        // preferred size gives the two rows their height in the BorderLayout north area.
        panel.setPreferredSize(new Dimension(200, 60));
        return panel;
    }

    private void createChart() {
        // Discharge is passed as the first axis parameter and stage as the second;
        // adjustRangeRatingCurveGraph sets discharge on the horizontal axis and stage on the
        // vertical axis to match.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) originalTimeSeriesArray.getHeader();
        // Create Chart for the ratingCurve
        ratingCurveChart = new RatingCurveChart(
            this,
            new RatingCurveValues[]{originalChartRatingCurveValues, modifiedChartRatingCurveValues},
            header.getRatingCurveDischargeParameter(),
            header.getRatingCurveStageParameter(),
            displayTimeSeriesModifier.getModifierDescriptor().getName()
        );
    }

    private JScrollPane createRatingCurveTable() {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) originalTimeSeriesArray.getHeader();
        // The table columns are given stage first, then discharge, with original and modified
        // curves side by side.
        RatingCurveTableModel ratingCurveTableModel = new RatingCurveTableModel(new RatingCurveValues[]{originalTableRatingCurveValues, modifiedTableRatingCurveValues},
            header.getRatingCurveStageParameter(), header.getRatingCurveDischargeParameter());

        JTablePlus table = new JTablePlus();
        JTableUtils.initRowHeight(table);
        JScrollPane tableScrollPane = new JScrollPane(table);
        table.setModel(ratingCurveTableModel);
        return tableScrollPane;
    }

    private JToolBarPlus createToolBar() {
        JToolBarPlus toolBar = new JToolBarPlus();
        toolBar.setIconResource(TimeSeriesDialog.class, "icons");
        // Zoom in is a drop-down whose menu holds the two axis-zoom toggles; the domain toggle is
        // registered with true and the range toggle with false.
        final JDropDownButton drop = toolBar.addDropDownButton(
            "zoom_in.png", MESSAGES.getString("Global.ZoomIn"), "ctrl EQUALS", zoomInActionListener);
        drop.getDropDownButtonModel().addSelectableMenu(null, MESSAGES.getString("Global.AllowDomainAxisZoom"),
            "ctrl H", toggleEnableHorizontalAxisZoom, true, "AllowDomainAxisZoom");
        drop.getDropDownButtonModel().addSelectableMenu(null, MESSAGES.getString("Global.AllowRangeAxisZoom"),
            "ctrl I", toggleEnableVerticalAxisZoom, false, "AllowRangeAxisZoom");
        return toolBar;
    }

    private JPanel createRadioButtonPanel() {
        JLabel introLabel = new JLabel("modify the rating curve with a");
        // Constant value is the default option before initializeInputFieldsFromModifier reads the
        // stored modifier.
        incrementRatingCurveOption = new JRadioButton("constant value", true);
        multiplyRatingCurveOption = new JRadioButton("percentage", false);

        ButtonGroup group = new ButtonGroup();
        group.add(incrementRatingCurveOption);
        group.add(multiplyRatingCurveOption);

        JPanel panel = new JPanel();
        panel.add(introLabel);
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(incrementRatingCurveOption);
        panel.add(multiplyRatingCurveOption);
        return panel;
    }

    /**
     * Restores the fields and the modified curves from the stored modifier; used at start-up and
     * by the undo button.
     */
    private void initializeInputFieldsFromModifier() {
        TransformationRatingCurveModifier modifier =
            (TransformationRatingCurveModifier) displayTimeSeriesModifier.getFirstTimeSeriesModifier();
        // Extrapolation points are cleared first so that undo also drops one added since the last
        // reset.
        modifiedChartRatingCurveValues.removeExtrapolationPoint();
        modifiedTableRatingCurveValues.removeExtrapolationPoint();
        originalChartRatingCurveValues.removeExtrapolationPoint();
        modifiedTableRatingCurveValues.removeExtrapolationPoint();
        // The incrementer is checked first, so a modifier with both a nonzero incrementer and a
        // multiplier other than 1 is shown as a constant value.
        if (modifier.getIncrementer() != 0f) {
            // Add option: constant value
            float appliedTransformationValue = modifier.getIncrementer();
            modifierValueField.setText(String.valueOf(appliedTransformationValue));
            incrementRatingCurveOption.setSelected(true);

            stageTextField.setText(String.valueOf(modifier.getStage()));
            dischargeTextField.setText(String.valueOf(modifier.getDischarge()));
        } else if (modifier.getMultiplier() != 1f) {
            // Multiplication option: percentage
            float appliedTransformationValue = (modifier.getMultiplier() - 1) * 100.0f;
            modifierValueField.setText(String.valueOf(appliedTransformationValue));
            multiplyRatingCurveOption.setSelected(true);

            stageTextField.setText(String.valueOf(modifier.getStage()));
            dischargeTextField.setText(String.valueOf(modifier.getDischarge()));
        } else {
            // Default adding option
            stageTextField.setText("");
            dischargeTextField.setText("");
            modifierValueField.setText("");

            // Now change it to increment and retry to read
            incrementRatingCurveOption.setSelected(true);
            modifiedChartRatingCurveValues.applyConstantValueModifier(0.0f);
        }
        // Both modified copies are set from the text now in the modifier field, using the option
        // selected above.
        if (incrementRatingCurveOption.isSelected()) {
            modifiedChartRatingCurveValues.applyConstantValueModifier(RatingCurveModifierUtil.extractValueFromText(modifierValueField.getText()));
            modifiedTableRatingCurveValues.applyConstantValueModifier(RatingCurveModifierUtil.extractValueFromText(modifierValueField.getText()));
        } else {
            modifiedChartRatingCurveValues.applyMultiplierValueModifier(RatingCurveModifierUtil.extractValueFromText(modifierValueField.getText()));
            modifiedTableRatingCurveValues.applyMultiplierValueModifier(RatingCurveModifierUtil.extractValueFromText(modifierValueField.getText()));
        }
    }

    /**
     * set the rating curve to what it was in the time series header
     */
    private final ActionListener cancelButtonActionListener = e -> {
        initializeInputFieldsFromModifier();
        adjustRangeRatingCurveGraph();
        repaint();
    };

    /**
     * default chart range
     */
    private final ActionListener unzoomActionListener = event -> adjustRangeRatingCurveGraph();

    /**
     * These zoom and toggle listeners are initialised with the object but read ratingCurveChart
     * only when an event fires, which is after initGui has created the chart.
     */
    private final ActionListener zoomOutActionListener = event -> ratingCurveChart.zoom(false);

    private final ActionListener toggleEnableHorizontalAxisZoom = event -> ratingCurveChart.toggleHorizontalZoom();

    private final ActionListener toggleEnableVerticalAxisZoom = event -> ratingCurveChart.toggleVerticalZoom();

    private final ActionListener zoomInActionListener = event -> ratingCurveChart.zoom(true);

    /**
     * Only the chart curves carry extrapolation points, so only they are cleared before the axes
     * are recomputed.
     */
    private void removeExtrapolationPoint() {
        originalChartRatingCurveValues.removeExtrapolationPoint();
        modifiedChartRatingCurveValues.removeExtrapolationPoint();
        adjustRangeRatingCurveGraph();
        ratingCurveChart.rebuildAnnotations();
        repaint();
    }

    /**
     * Sets both axes from the combined original and modified ranges, keeping the lower bounds and
     * stretching the upper bounds by 10 percent.
     */
    private void adjustRangeRatingCurveGraph() {
        Range stageRange = RatingCurveModifierUtil.getStageRange(originalChartRatingCurveValues, modifiedChartRatingCurveValues);
        Range dischargeRange = RatingCurveModifierUtil.getDischargeRange(originalChartRatingCurveValues, modifiedChartRatingCurveValues);

        // Extend the discharge range with 10 percent on the right side
        Range newDischargeRange = new Range(dischargeRange.getLowerBound(), dischargeRange.getUpperBound() * 1.1);

        // Extend the stage range with 10 percent on the upside
        Range newStageRange = new Range(stageRange.getLowerBound(), stageRange.getUpperBound() * 1.1);

        // Activate the settings
        ratingCurveChart.setHorizontalAxisRange(newDischargeRange);
        ratingCurveChart.setVerticalAxisRange(newStageRange);
        ratingCurveChart.rebuildAnnotations();
    }

    /**
     * Based on new discharge and stage values inserted by the user this method calculates the new modifier value and applies it to the ratingCurveValues.
     * The rating curve chart can then be redrawn.
     * The modifierValues textfield is updated.
     */
    private void applyNewModifierValue(JTextField dischargeTextField, JTextField stageTextField, JTextField modifierValueTextField) {
        if (disableEvents) return;
        float modifierValue = RatingCurveModifierUtil.getModifierValue(stageTextField.getText(), dischargeTextField.getText(), ratingCurve, incrementRatingCurveOption.isSelected());
        // A NaN from the util, for instance for text it cannot use, leaves the modifier field and
        // the curves as they were.
        if (Float.isNaN(modifierValue)) return;
        // The shown value is rounded to four decimals, and getEditorResult later builds the
        // modifier from this rounded text.
        modifierValueTextField.setText(String.valueOf(decimalFormat.format(modifierValue)));
        if (incrementRatingCurveOption.isSelected()) {
            modifiedChartRatingCurveValues.applyConstantValueModifier(modifierValue);
            modifiedTableRatingCurveValues.applyConstantValueModifier(modifierValue);
        } else {
            modifiedChartRatingCurveValues.applyMultiplierValueModifier(modifierValue);
            modifiedTableRatingCurveValues.applyMultiplierValueModifier(modifierValue);
        }
        adjustRangeRatingCurveGraph();
        ratingCurveChart.rebuildAnnotations();
        repaint();
    }

    @Override
    public void setModifier(DisplayTimeSeriesModifier displayTimeSeriesModifier) {
        this.displayTimeSeriesModifier = displayTimeSeriesModifier;
    }

    @Override
    public TimeSeriesEditorResults getEditorResult() {
        // Returns null until initGui has finished, so an unbuilt editor produces no modifier.
        if (disableEvents) return null;
        // The modifier is rebuilt from the text of the value, stage and discharge fields plus the
        // selected option, not from the curves in the chart.
        final TransformationRatingCurveModifier modifier = RatingCurveModifierUtil.createDisplayRatingCurveModifier(period, modifierValueField.getText(), stageTextField.getText(), dischargeTextField.getText(), incrementRatingCurveOption.isSelected());
        if (modifier == null) return null;
        // The result keeps the editor type and time series sets of the modifier being edited.
        return new TimeSeriesEditorResults(displayTimeSeriesModifier.getModifierEditorType(), modifier, displayTimeSeriesModifier.getTimeSeriesSets());
    }

    @Override
    public void setOriginalTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays timeSeriesArraysUnModifiedForGraph) {
        // Exactly one array is accepted; the second argument is not used by this panel.
        if (timeSeriesArrays.size() != 1) {
            throw new RuntimeException("Only one time series array is allowed to be injected in the rating curve panel");
        }
        this.originalTimeSeriesArray = timeSeriesArrays.get(0);
    }

    public void updateOriginalTimeSeriesArrays(TimeSeriesArrays timeSeriesArraysForEditor, TimeSeriesArrays timeSeriesArraysForGraph) {
        // Not applicable to this modifier
    }

    @Override
    public void setDefaultValueTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) {
        // Not applicable to this modifier
    }
}
