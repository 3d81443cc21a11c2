/*
 * Presents a unit hydrograph for editing and turns the edits into a result, either parameter XML
 * or attribute modifiers. run() parses two parameter XML strings, the modifier's and the original,
 * resolves their "@name@" attribute references and builds two series from the UHG_ORDINATES table:
 * a fixed reference series and an editable modified one, shown side by side in a table and a
 * chart. The toolbar, the context menu and chart double clicks all change the modified series, and
 * updateDisplay pushes each replacement back into both views. getEditorResult and the export
 * button align the edits with the reference times, rescale them to the reference volume and write
 * them into the parameter table. setEnvironment, setModifier, setPeriod, setParameters and
 * setOriginalParameters must all be called before run(), which builds the state every other method
 * uses.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.pi.RowComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.InputEventConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.CustomComponentProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidatableEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.ParameterEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.gui.plugin.timeseries.DurationCurveDateFormat;
import nl.ixvodex.fews.gui.plugin.timeseries.DurationCurveNumberFormat;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartClickEvent;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.DefaultUserEditApplier;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.UserEditApplier;
import nl.ixvodex.fews.gui.plugin.timeseries.table.ColumnType;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanContextMenu;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.ChangeOrdinatesModifierType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.generaladapter.TemplateFillerUtil;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnitHGEditorPanel extends ModelParameterEditor implements Disposable, ForecastingModeConsumer, PeriodConsumer, EnvironmentConsumer, CustomComponentProvider, ValidatableEditor {

    /**
     * Matches the prefix run() adds to the modified series' parameter name; getSeriesCaption
     * strips its first occurrence so the caption can show "MODIFIED" as a separate field.
     */
    private static final Pattern MODIFIED_ = Pattern.compile("MODIFIED ");
    /**
     * Static, so it is shared by every panel instance: the export dialog reopens in the directory
     * last chosen in any of them.
     */
    private static File lastSelectedExportDirectory = null;
    private static final Dimension BUTTON_SIZE = new Dimension(100, 25);
    /**
     * Created at the end of run() because it needs the table bean; until then it is null and chart
     * double clicks cannot be applied.
     */
    private UserEditApplier userEditApplier = null;
    private static final Logger log = LogManager.getLogger();

    /**
     * Parsed from the original XML with attribute modifiers ignored; its first group id is the one
     * used to look up UHG_ORDINATES in modifierParameters.
     */
    private PiModuleParameters unModifiedParameters = null;

    /**
     * Its start time, snapped to the time step, anchors the first ordinate in
     * getUnitHydrographArray, so it must be set before run().
     */
    private Period period = null;
    /**
     * Stays Location.NONE until setModifier supplies the modifier's location, which is used for
     * attribute lookups and template injection.
     */
    private Location templateLocation = Location.NONE;

    /**
     * Reference series built from the unmodified parameters; it is never edited and fixes the
     * times and count that edits are aligned to.
     */
    private TimeSeriesArray unitHydrograph = null;
    /**
     * The editable series. Shift, undo and updateModifierParameters replace it with a new array,
     * so the views must be re-initialised each time it changes.
     */
    private TimeSeriesArray modifiedUnitHydrograph = null;
    /**
     * Snapshot taken in run() before any edit; undo restores from it and isEdited compares against
     * it.
     */
    private TimeSeriesArray originalModifiedUnitHydrograph = null;

    private FewsEnvironment environment = null;

    private TimeSeriesChartBean timeSeriesChartBean = null;
    private TimeSeriesTableBean timeSeriesScalarTableBean = null;
    /**
     * Toggled by the toolbar; together with graphVisible and dividerLocation it decides where the
     * split pane divider goes.
     */
    private boolean tableVisible = true;
    private boolean graphVisible = true;

    /**
     * Divider position in pixels, saved only while both views are visible; it stays -1 until the
     * first toggle saves it.
     */
    private int dividerLocation = -1;

    /**
     * Sum of the non-missing reference ordinates; applyHydrographRules rescales the edited series
     * so its sum matches this value.
     */
    private double uhgVolume = 0;

    private JSplitPane splitPane = null;


    private DisplayParameterModifier displayParameterModifier = null;
    /**
     * Holds the resolved modifier parameters; updateModifierParameters writes the edited ordinates
     * into its UHG_ORDINATES table before it is exported or returned.
     */
    private PiModuleParameters modifierParameters = null; // Used to write the modifier file to disk if so required
    private String originalModifiedPiModelParametersXml = null;
    private String originalPiModelParametersXml = null;


    /**
     * Asks for a target directory, refreshes modifierParameters from the current edits and writes
     * their XML to a file named after the modifier's config file plus ".xml". Cancelling the
     * dialog does nothing. The refresh rescales and realigns the modified series, so the display
     * changes as a side effect of exporting.
     */
    private void exportModuleParameterFile(ActionEvent e) {
        String title = Messages.get("Modifier.chooseDirectoryPanelTitle");

        final JFileChooser fileChooser = new FastFileChooser();
        fileChooser.setDialogTitle(title);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setApproveButtonText(title);

        if (lastSelectedExportDirectory != null) fileChooser.setCurrentDirectory(lastSelectedExportDirectory);

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Stored before writing, so even a failed write leaves the next dialog starting in
            // this directory.
            lastSelectedExportDirectory = fileChooser.getSelectedFile();

            // Refresh all PiParameters
            updateModifierParameters();

            // Depends on run() having built modifierParameters; the refresh above has already
            // written the edited ordinates into its table.
            final String xml = modifierParameters.getXml();

            // Write parameters to disk
            try(BufferedWriter output = new BufferedWriter(new FileWriter(new File(fileChooser.getSelectedFile(), displayParameterModifier.getConfigFile().getName() + ".xml")))) {
                output.write(xml);
                output.flush();
            } catch (IOException error) {
                // An I/O failure is rethrown unchecked and propagates out of the button handler.
                throw new RuntimeException(error);
            }
        }

    }

    @Override
    public void setModifier(DisplayParameterModifier modifier) {
        // The modifier supplies the template location used to resolve attributes, and later the
        // editor type and the config file name; call this before run().
        this.displayParameterModifier = modifier;
        templateLocation = modifier.getLocation();
    }

    /**
     * This provides a component that is added to the table toolbar.
     */
    @Override
    public JComponent provideCustomComponent(Modifier modifier) {
        String title = Messages.get("Modifier.createModuleParameterFileLabel");
        JButton moduleParameterButton = new JButton(title);
        moduleParameterButton.setPreferredSize(BUTTON_SIZE);
        // Each call creates a new button, and every such button triggers the export of this
        // panel's current edits.
        moduleParameterButton.addActionListener(this::exportModuleParameterFile);
        return moduleParameterButton;
    }

    /**
     * Supplies the region config, data store, date format and segment selection; needed before
     * run().
     */
    @Override public void setEnvironment(FewsEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Builds the modified series first, then the reference series, then the views and the edit
     * applier. Either early return leaves the panel with no table, chart or applier.
     */
    @Override public void run() {
        // Get RegionConfig
        RegionConfig regionConfig = environment.getRegionConfig();

        // modified unit hydrograph
        modifierParameters = createPiModuleParameters(regionConfig, originalModifiedPiModelParametersXml, true);
        // getUnitHydrographArray returns null when UHG_ORDINATES or UHG_INTERVAL is unusable or an
        // ordinate is negative.
        modifiedUnitHydrograph = getUnitHydrographArray(modifierParameters);
        if (modifiedUnitHydrograph == null) return;
        // The copy is made before the rename below, and undo and isEdited use it as the pre-edit
        // state.
        originalModifiedUnitHydrograph = new TimeSeriesArray(modifiedUnitHydrograph);
        DefaultTimeSeriesHeader header = (DefaultTimeSeriesHeader) modifiedUnitHydrograph.getHeader();
        // The cast relies on getTimeSeriesHeader building a DefaultTimeSeriesHeader. The prefix is
        // what lets captions mark the modified series.
        header.setParameterName("MODIFIED " + header.getParameterName());

        // unmodified unit hydrograph
        unModifiedParameters = createPiModuleParameters(regionConfig, originalPiModelParametersXml, false);
        unitHydrograph = getUnitHydrographArray(unModifiedParameters);
        if (unitHydrograph == null) return;

        // Computed once from the baseline; every later rescale keeps the edited ordinates summing
        // to this value.
        uhgVolume = getUnitHydrographVolume(unitHydrograph);

        if (modifiedUnitHydrograph == null) originalModifiedPiModelParametersXml = originalPiModelParametersXml;

        // create the dialog
        initTimeSeriesDialog();

        // create the userEditApplier that will be used to handle double click on the chart (edit & interpolate)
        TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(environment.getDataStore(), environment.getRegionConfig());
        // Edits made through the applier land in the table bean; the interpolation flag comes from
        // the display options for the current data store and region.
        userEditApplier = new DefaultUserEditApplier(timeSeriesScalarTableBean, new UserEditHistory(), displayOptions.isInterpolateBetweenTwoClickedValues());
    }

    private PiModuleParameters createPiModuleParameters(RegionConfig regionConfig, String originalModifiedPiModelParametersXml, boolean applyAttributeModifiers) {
        PiModuleParameters piModuleParameters;

        try {
            ModelParametersComplexType parametersComplexType = (ModelParametersComplexType) PiCastorUtils.createCastorFromXmlText(originalModifiedPiModelParametersXml, ModelParametersComplexType.class);
            piModuleParameters = new PiModuleParameters(parametersComplexType);

            // Resolve all attribute entries in the gui to values
            for(int i = 0; i < piModuleParameters.parameterCount();i++) {
                Object parameterValue = piModuleParameters.getParameterValue(i);

                // Tables are resolved row by row by mutating the parsed table directly, so no
                // setParameterValue call is needed for them.
                if (parameterValue instanceof GlobalTableComplexType) {
                    GlobalTableComplexType table = (GlobalTableComplexType) parameterValue;
                    for(int row = 0; row < table.getRowCount(); row++) {
                        String unResolvedParameterValue = table.getRow(row).getA();
                        String resolvedParameterValue = getValue(regionConfig, i, unResolvedParameterValue, applyAttributeModifiers, piModuleParameters);
                        table.getRow(row).setA(resolvedParameterValue);
                    }
                } else {
                    // Values already parsed as other types are kept unchanged.
                    if (parameterValue instanceof String) {
                        piModuleParameters.setParameterValue(i, getValue(regionConfig, i, (String) parameterValue, applyAttributeModifiers, piModuleParameters));
                    } // else Do nothing since this value is good
                }
            }

            // Remove table rows containing NaN
            removeInvalidRowsFromTable(piModuleParameters);

        } catch (IOException ex) {
            // A parse failure is rethrown unchecked, which aborts run().
            throw new RuntimeException(ex.getMessage(), ex);
        }
        return piModuleParameters;
    }

    private String getValue(RegionConfig regionConfig, int i, String parameterValue, boolean applyAttributeModifiers, PiModuleParameters piModuleParameters) {
        String returnValue = null;
        if ( parameterValue.startsWith("@") ) {
            // Parameter value refers to an attribute (@AttributeName@)
            String attributeName = parameterValue.substring(1,parameterValue.length()-1);
            AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeName);

            AttributeModifier attributeModifier = displayParameterModifier.getAttributeModifier(attributeDef, templateLocation);

            // bit ugly: this will return either the modified or the unmodified attributes
            // so the caller should specify whether to apply attribute modifiers
            // (true when displaying / false when updating all other parameters)
            if (attributeModifier != null && applyAttributeModifiers) returnValue = String.valueOf(attributeModifier.getNumber());
            else {
                // Requests the attributes at the latest possible time, then switches to their
                // unmodified form so that this branch never reflects attribute modifiers.
                Attributes locationAttributes = templateLocation.getAttributes(Long.MAX_VALUE);
                locationAttributes = locationAttributes.getUnmodified();

                if ( piModuleParameters.isInteger(i) || piModuleParameters.isDouble(i)) {
                    double number = locationAttributes.getNumber(TaskRunDescriptor.NONE, attributeDef);
                    if (piModuleParameters.isInteger(i)) returnValue = String.valueOf((int) number);
                    else returnValue = String.valueOf(number);
                } else if (piModuleParameters.isString(i) || piModuleParameters.isTable(i)) {
                    returnValue = locationAttributes.getText(TaskRunDescriptor.NONE, attributeDef);
                }else {
                    throw new RuntimeException("Unexpected parameter");
                }
            }
        } else {
            // value does not refer to an attribute (numbers and strings only possible)
            returnValue = parameterValue;
        }
        return returnValue;
    }
    /**
     * Walks each table from the last row to the first so that removing a row never shifts a row
     * not yet visited. For example, rows [0.2, NaN, 0.5] are checked at j=2, then at j=1, which is
     * removed, then at j=0, leaving [0.2, 0.5].
     */
    private static void removeInvalidRowsFromTable(PiModuleParameters piModuleParameters) {
        for(int i = 0; i < piModuleParameters.parameterCount();i++) {
            if (piModuleParameters.isTable(i) ) {
                GlobalTableComplexType table =  (GlobalTableComplexType) piModuleParameters.getParameterValue(i);
                for(int j = table.getRowCount()-1; j >= 0;j--) {
                    String  string = table.getRow(j).getA();
                    if ( TextUtils.equals("NaN",string) || string== null) {
                        table.removeRow(table.getRow(j));
                    }
                }
            }
        }
    }

    /**
     * Compares by reference, so after a shift or undo replaces modifiedUnitHydrograph the new
     * array is the one matched. Any other series yields null.
     */
    private Color getSeriesColor(TimeSeriesArray series) {
        if (series == unitHydrograph)
            return PredefinedColor.TIME_SERIES_HYDROGRAPH.getColor();
        else if (series == modifiedUnitHydrograph)
            return PredefinedColor.TIME_SERIES_HYDROGRAPH_MODIFIED.getColor();
        return null;
    }

    /**
     * For the modified series the "MODIFIED " prefix is removed from the name and "MODIFIED"
     * becomes the first field. "MODIFIED Discharge" at location X, joined with '\n', gives the
     * parts "MODIFIED", "Discharge" and "X". The table passes '\n' and the chart passes ' '.
     */
    private String getSeriesCaption(TimeSeriesArray series, final char separator) {
        final TimeSeriesHeader header = series.getHeader();
        String parameterName = header.getParameterName();
        String originalModifierHint = "";
        if (series == modifiedUnitHydrograph) {
            parameterName = MODIFIED_.matcher(parameterName).replaceFirst("");
            originalModifierHint = "MODIFIED";
        }
        String locationId = header.getLocationName();
        //noinspection ConstantConditions
        return TextUtils.join(new Object[] { originalModifierHint, parameterName, locationId }, separator);
    }

    /**
     * Clamps negative ordinates to zero, then scales every value by uhgVolume divided by the
     * edited sum and rounds it to 0.01. With uhgVolume 1.0 and edits [0.5, 1.0, 0.5] (sum 2.0) the
     * scale is 0.5, giving [0.25, 0.5, 0.25]. Because of the rounding, the result may differ
     * slightly from uhgVolume. The series is changed in place.
     */
    private void applyHydrographRules(TimeSeriesArray modifiedUnitHydrograph2) {
        // Clamping runs only when the smallest reliable or doubtful value is negative.
        if (modifiedUnitHydrograph2.getMinReliableOrDoubtful() < 0) {
            log.warn("Negative values entered for Unit Hydrograph of location " + modifiedUnitHydrograph2.getHeader().getLocationName() + "!\nSetting negative values to zero.");
            int timeSeriesSize = modifiedUnitHydrograph2.size();
            for (int i = 0; i < timeSeriesSize; i++) {
                if (modifiedUnitHydrograph2.getValue(i) < 0) modifiedUnitHydrograph2.setValue(i, 0);
            }
        }

        double rawSum = getUnitHydrographVolume(modifiedUnitHydrograph2);
        double scale = uhgVolume / rawSum;
        int timeSeriesSize = modifiedUnitHydrograph2.size();

        for (int i = 0; i < timeSeriesSize; i++) {
            modifiedUnitHydrograph2.setValue(i, MathUtils.roundToResolution((float) (modifiedUnitHydrograph2.getValue(i) * scale), 0.01f));
        }
    }
    
    public UnitHGEditorPanel() {
        super();
        // BorderLayout lets initTimeSeriesDialog place the toolbar at NORTH and the split pane at
        // CENTER.
        setLayout(new BorderLayout());

    }

    @Override
    public void setPeriod(Period period) {
        // Must be set before run(), because getUnitHydrographArray reads the period's start time.
        this.period = period;

    }

    /**
     * Builds a chart and a table over the same two series, with only the modified series editable,
     * then adds a split pane and a toolbar of view toggles, undo and time shifts. It relies on
     * run() having built both series.
     */
    private void initTimeSeriesDialog() {
        final TableOptions tableOptions = new TableOptions() {

            @Override public String getColumnCaption(TimeSeriesArray series) {
                return UnitHGEditorPanel.this.getSeriesCaption(series, '\n');
            }

            @Override public Color getColumnHeaderColor(TimeSeriesArray series) {
                return UnitHGEditorPanel.this.getSeriesColor(series);
            }

            @Override public int getPrecision(TimeSeriesArray series) {
                // Two decimals match the 0.01 resolution that applyHydrographRules rounds to.
                return 2;
            }

            @Override public Period getColumnEditablePeriod(TimeSeriesArray series, ColumnType type, int column) {
                // Only the modified series' value and time columns are editable, and always; every
                // other column is read only.
                return series == modifiedUnitHydrograph
                    && (type == ColumnType.VALUE || type == ColumnType.TIME) ? Period.ANY_TIME : Period.NEVER;
            }
        };

        final DefaultChartOptions options = new DefaultChartOptions() {
            @Override public Shape getSeriesShape(TimeSeriesArray series) {
                // Every series is drawn with 5-pixel square markers.
                return SeriesShapes.getShape("square", 5);
            }

            @Override public String getSeriesCaption(TimeSeriesArray series) {
                return UnitHGEditorPanel.this.getSeriesCaption(series, ' ');
            }

            @Override public Color getSeriesColor(TimeSeriesArray series) {
                return UnitHGEditorPanel.this.getSeriesColor(series);
            }

            @Override public Color getPreferredSeriesColor(TimeSeriesArray series) {
                return UnitHGEditorPanel.this.getSeriesColor(series);
            }

            @Override public Object getPlotKey(TimeSeriesArray series) {
                // A constant plot key puts both series in one plot on shared axes.
                return "singleplot";
            }
            @Override public String getAxisCaption(Object plotKey) {
                // The axis caption is always taken from the reference header, for example
                // "Discharge(CMS)".
                final TimeSeriesHeader header = unitHydrograph.getHeader();

                final String unit = header.getUnit();
                return header.getParameterName() + "(" + unit + ")";
            }

            @Override public double getSeriesMin(TimeSeriesArray series) {
                // The vertical axis starts at zero, which matches the clamping of negative
                // ordinates.
                return 0.0;
            }
        };

        // The reference series comes first and the modified series second; updateDisplay rebuilds
        // the array in the same order.
        TimeSeriesArray series[] = { unitHydrograph, modifiedUnitHydrograph };
        final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(series);
        timeSeriesChartBean = new TimeSeriesChartBean(timeSeriesArrays.getPeriod(), environment.getDateFormat(), "local",
                "global", options);
        // Double clicks go to doubleClickListener, which adds the clicked value to the modified
        // series through the applier.
        timeSeriesChartBean.addSeriesDoubleClickedListener(listener -> doubleClickListener((ChartClickEvent) listener));
        timeSeriesChartBean.setEditingMode(true);

        // The chart's date format is built from a number format configured with the combined
        // period of both series.
        DurationCurveNumberFormat durationCurveNumberFormat = new DurationCurveNumberFormat();
        durationCurveNumberFormat.setPeriod(timeSeriesArrays.getPeriod());
        DurationCurveDateFormat durationCurveDateFormat = new DurationCurveDateFormat(durationCurveNumberFormat);

        timeSeriesChartBean.setDateFormat(durationCurveDateFormat);
        timeSeriesChartBean.init(timeSeriesArrays);
        // Zooming is disabled, so the zoomed period set below fixes the visible range.
        timeSeriesChartBean.setAllowHorizontalZoom(false);
        timeSeriesChartBean.setAllowVerticalZoom(false);

        // Increase period when only one value is present
        Period period = unitHydrograph.size() >1?timeSeriesArrays.getPeriod():  new Period(timeSeriesArrays.getPeriod().getStartTime() - unitHydrograph.getHeader().getTimeStep().getStepMillis(), timeSeriesArrays.getPeriod().getEndTime()+unitHydrograph.getHeader().getTimeStep().getStepMillis());
        // With a single ordinate the combined period has zero length, so it is widened by one step
        // on each side; with a 6-hour step and one ordinate at T the view spans T-6h to T+6h.
        timeSeriesChartBean.setZoomedPeriod(period);

        long stepMillis = unitHydrograph.getTimeStep().getStepMillis();
        final TimeUnit tickUnit = TimeUnit.getLargestUnit(stepMillis, TimeUnit.HOUR);
        // The tick count is the step length divided by the chosen unit's length, so ticks fall one
        // time step apart.
        timeSeriesChartBean.setDateTickUnit(tickUnit, (int) (stepMillis / tickUnit.getMillis()));
        timeSeriesChartBean.setCursorTime(0); // switch off
        timeSeriesChartBean.setEditingMode(true);
        // Selecting the modified series makes chart edits apply to it.
        timeSeriesChartBean.setSelection(new TimeSeriesArrays(new TimeSeriesArray[] { modifiedUnitHydrograph }));
        timeSeriesChartBean.rebuild();

        // The context menu's shift actions use the same handlers as the toolbar buttons.
        TimeSeriesTableBeanContextMenu tableBeanContextMenu = new TimeSeriesTableBeanContextMenu(TimeSeriesTableBeanContextMenu.Type.UNIT_HYDRO_GRAPH, new AutoOff());
        tableBeanContextMenu.setCustomTimeShiftForwardActionListener(this::forewardTimeShiftButtonActionListener);
        tableBeanContextMenu.setCustomTimeShiftBackwardActionListener(this::backwardTimeShiftButtonActionListener);

        timeSeriesScalarTableBean = new TimeSeriesTableBean(modifiedUnitHydrograph.getStartTime(), durationCurveDateFormat, tableOptions);
        // Selection changes in the table rebuild the chart so that both views stay in step.
        timeSeriesScalarTableBean.addSelectionListener(selection -> timeSeriesChartBean.rebuild());
        timeSeriesScalarTableBean.setKeepEditsOnUpdate(true);
        timeSeriesScalarTableBean.setCustomContextMenu(tableBeanContextMenu);
        timeSeriesScalarTableBean.setDateFormat(environment.getDateFormat());
        timeSeriesScalarTableBean.updateTimeSeriesArrays(timeSeriesArrays, timeSeriesArrays.getPeriod());
        // Moves the table selection to the modified series, the only editable one.
        timeSeriesScalarTableBean.setSelection(timeSeriesScalarTableBean.getSelection().forSeries(modifiedUnitHydrograph), VerticalAlignment.NONE);

        // Table on the left, chart on the right, with the divider initially at 350 pixels.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, timeSeriesScalarTableBean, timeSeriesChartBean);
        splitPane.setDividerLocation(350);
        add(splitPane, BorderLayout.CENTER);

        JToolBarPlus toolbar = new JToolBarPlus();
        toolbar.setIconResource(TimeSeriesDialog.class, "icons");

        // F7 toggles the table, F8 the chart, Ctrl+Z undoes the edits, and Ctrl+Left and
        // Ctrl+Right shift the values.
        toolbar.add("table.png",
                nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("Global.Table"),
                KeyStrokes.F7,
                this::tableButtonActionListener,
                true, "table");

        toolbar.add("chart.png",
                nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("Global.Chart"),
                KeyStrokes.F8,
                this::chartsButtonActionListener,
                true, "chart");

        toolbar.add("undo.png",
                nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("timeseriesdialog.undomod"),
                KeyStrokes.CTRL_Z,
                this::cancelButtonActonListener);

        toolbar.add("back_small.gif",
                nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("Global.ShiftValuesBackward"),
                KeyStrokes.CTRL_LEFT,
                this::backwardTimeShiftButtonActionListener);

        toolbar.add("forward_small.gif",
                nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("Global.ShiftValuesForward"),
                KeyStrokes.CTRL_RIGHT,
                this::forewardTimeShiftButtonActionListener);

        add(toolbar, BorderLayout.NORTH);
    }

    private void setDividerLocation() {
        // With both views visible the saved pixel position is restored; with only the chart
        // visible the divider goes to 0.0, collapsing the table. Otherwise it goes to 1.0, which
        // also leaves the table showing when both views have been toggled off.
        if (graphVisible && tableVisible) splitPane.setDividerLocation(dividerLocation);
        else if (graphVisible) splitPane.setDividerLocation(0.0d);
        else splitPane.setDividerLocation(1.0d);
    }

    private void doubleClickListener(final ChartClickEvent e) {
        // let ctrlKeyDown be taken into account in the interpolations
        if (userEditApplier instanceof InputEventConsumer) 
        ((InputEventConsumer) userEditApplier).setCtrlKeyDown(e.isCtrlKeyDown());
        // Adds the clicked value at the clicked time to the modified series; the chart and table
        // are then refreshed to show it.
        userEditApplier.addValue(e.getTime(), e.getValue(), modifiedUnitHydrograph);
        timeSeriesChartBean.rebuild();
        timeSeriesScalarTableBean.update();
    }

    private void backwardTimeShiftButtonActionListener(ActionEvent e) {
        // The shift already re-initialises both views through updateDisplay; the repaint follows
        // that.
        shiftModifierBackward();
        timeSeriesChartBean.repaint();
    }

    private void forewardTimeShiftButtonActionListener(ActionEvent e) {
        shiftModifierForward();
        timeSeriesChartBean.repaint();
    }

    private void cancelButtonActonListener(ActionEvent e) {
        // Restores the times and values of the snapshot into a new series and shows it.
        final TimeSeriesArray restored = new TimeSeriesArray(modifiedUnitHydrograph.getHeader(), modifiedUnitHydrograph.getTimeStep());
        for(int i=0; i< originalModifiedUnitHydrograph.size();i++) {
            restored.putValue(originalModifiedUnitHydrograph.getTime(i), originalModifiedUnitHydrograph.getValue(i));
        }
        modifiedUnitHydrograph = restored;
        updateDisplay();
        timeSeriesChartBean.rebuild();
        timeSeriesScalarTableBean.update();
    }


    private void tableButtonActionListener(ActionEvent e) {
        // Saving comes first because saveDividerLocation records the position only while both
        // views are still visible.
        saveDividerLocation();
        tableVisible = !tableVisible;
        setDividerLocation();
    }

    private void saveDividerLocation() {
        if (tableVisible && graphVisible) dividerLocation = splitPane.getDividerLocation();
    }

    private void chartsButtonActionListener(ActionEvent e) {
        saveDividerLocation();
        graphVisible = !graphVisible;
        setDividerLocation();
    }

    /**
     * Compares with the pre-edit snapshot, unlike isModified, which compares with the reference
     * series.
     */
    @Override public boolean isEdited() {
        return !originalModifiedUnitHydrograph.equals(modifiedUnitHydrograph);
    }

    @Override
    public void setParameters(String xml) {
        // The modifier's parameter XML; run() resolves it with attribute modifiers applied.
        this.originalModifiedPiModelParametersXml = xml;
    }

    @Override
    public void setOriginalParameters(String xml) {
        // The original parameter XML; run() resolves it with attribute modifiers ignored.
        this.originalPiModelParametersXml = xml;
    }

    @Override
    public EditorResults getEditorResult() {

        // Returns null when the edited series matches the reference series at every reference
        // time.
        if ( !isModified()) return null; // If the modifiedUnitHydrograph has NOT changed return null


        // The cast requires the modifier's editor type to be ChangeOrdinatesModifierType.
        ChangeOrdinatesModifierType modifierEditorType = (ChangeOrdinatesModifierType) displayParameterModifier.getModifierEditorType();

        // ModelParameters
        updateModifierParameters();

        if (modifierEditorType.isUseAttributeModifiers() )  {
            // Return the ordinates as attribute modifiers of the template location
            int i = modifierParameters.getIndexOfParameter(new String[] { "UHG_ORDINATES", unModifiedParameters.getGroupId(0) });

            // The table rows now hold the rescaled ordinates written by getUnitHGParameterValue,
            // one per aligned time.
            GlobalTableComplexType table = (GlobalTableComplexType) modifierParameters.getParameterValue(i);

            // Gives one attribute per row that survived the NaN filtering, in row order.
            ArrayList<AttributeDef> attributes = getKeptAttributes(i);

            LocationAttributeEditorResults results = new LocationAttributeEditorResults();
            for(int j =0; j < table.getRowCount(); j++) {
                // Row j is paired with the j-th attribute whose row was kept after NaN rows were
                // removed, so rows and attributes keep the same order and count.
                double valueA = Double.valueOf(table.getRow(j).getA());
                results.addValueAttributeModifier(valueA, attributes.get(j), templateLocation);
            }

            return results;

        } else {
            // Create ParametersEditorResults
            return new ParameterEditorResults(modifierParameters.getXml());
        }
    }

    public ArrayList<AttributeDef> getAttributes() {
        ArrayList<AttributeDef> result = new ArrayList<>();

        ModelParametersComplexType parameterXml;
        try {
            parameterXml = (ModelParametersComplexType) PiCastorUtils.createCastorFromXmlText(originalModifiedPiModelParametersXml, ModelParametersComplexType.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        GlobalTableComplexType uhgOrdinates = getUhgOrdinates(parameterXml);
        for (int i = 0; i < uhgOrdinates.getRowCount(); i++) {
            String string = uhgOrdinates.getRow(i).getA();
            String attributeName = string.substring(1, string.length() - 1);
            result.add(environment.getRegionConfig().getAttributeDefs().get(attributeName));
        }


        return result;
    }

    private ArrayList<AttributeDef> getKeptAttributes(int parameterIndex) {
        ArrayList<AttributeDef> attributes = getAttributes();
        ModelParametersComplexType parameterXml;
        try {
            parameterXml = (ModelParametersComplexType) PiCastorUtils.createCastorFromXmlText(originalModifiedPiModelParametersXml, ModelParametersComplexType.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        GlobalTableComplexType uhgOrdinates = getUhgOrdinates(parameterXml);
        ArrayList<AttributeDef> result = new ArrayList<>();
        for (int k = 0; k < uhgOrdinates.getRowCount(); k++) {
            String value = getValue(environment.getRegionConfig(), parameterIndex, uhgOrdinates.getRow(k).getA(), true, modifierParameters);
            if (value != null && !TextUtils.equals("NaN", value)) result.add(attributes.get(k));
        }
        return result;
    }

    /**
     * Searches only the first parameter group and throws when it has no UHG_ORDINATES parameter.
     */
    private static GlobalTableComplexType getUhgOrdinates(ModelParametersComplexType parameterXml) {
        ModelParameterGroupComplexTypeChoice group0 = parameterXml.getGroup(0).getModelParameterGroupComplexTypeChoice();
        for (int i = 0; i < group0.getParameterCount(); i++) {
            if (TextUtils.equals(group0.getParameter(i).getId() ,"UHG_ORDINATES") ) {
                return group0.getParameter(i).getModelParameterComplexTypeChoice().getTable();
            }
        }
        throw new RuntimeException("Unexpected complexType");
    }

    /**
     * Replaces the modified series with one aligned to the reference times, writes its rescaled
     * values into the UHG_ORDINATES table and refreshes both views around the new array.
     */
    private void updateModifierParameters() {
        // Now update the ModifierParameters with the latest modifiedUnitHydrograph
        modifiedUnitHydrograph = getModifiedArray(unitHydrograph, modifiedUnitHydrograph);

        int i = modifierParameters.getIndexOfParameter(new String[] { "UHG_ORDINATES", unModifiedParameters.getGroupId(0) });
        Object parameterValue = modifierParameters.getParameterValue(i);

        modifierParameters.setParameterValue(i,getUnitHGParameterValue((GlobalTableComplexType) parameterValue));
        updateDisplay();
    }

    /**
     * Adds up only the non-missing values; [0.2, missing, 0.3] gives 0.5.
     */
    private static double getUnitHydrographVolume(final TimeSeriesArray unitHydrograph) {
        double rawSum = 0d;
        int timeSeriesSize = unitHydrograph.size();
        for (int i = 0; i < timeSeriesSize; i++) {
            if (!unitHydrograph.isMissingValue(i)) rawSum = rawSum + (double) unitHydrograph.getValue(i);
        }
        return rawSum;
    }

    private GlobalTableComplexType getUnitHGParameterValue( GlobalTableComplexType table) {
        //Check Unit Hydrograph Values
        applyHydrographRules(modifiedUnitHydrograph);
        int timeSeriesSize = modifiedUnitHydrograph.size();
        // Writes value i into table row i, so the table needs at least as many rows as the series;
        // validateUserInput checks that the counts are equal.
        for (int i = 0; i < timeSeriesSize; i++) {
            float value = modifiedUnitHydrograph.getValue(i);
            // Missing values are written as 0.0, the replacement validateUserInput asks the user
            // to accept.
            if (Float.isNaN(value)) value =0.0f;
            table.getRow(i).setA(String.valueOf(value));
        }

        return table; // return the new unitHydrograph
    }


    /**
     * Finds UHG_ORDINATES in the first group, builds the header, then places one value per row at
     * successive time steps starting from the period start snapped to the step. With a 6-hour step
     * and a period starting at 00:00, rows fall at 00:00, 06:00 and 12:00. A null row becomes NaN;
     * a negative row logs an error and returns null.
     */
    private TimeSeriesArray getUnitHydrographArray(ParametersModel modelParameters) {
        //get the parameters required to create the time series header

        String groupName = modelParameters.getGroupId(0);

        int UHG_ORDINATES_index = modelParameters.getIndexOfParameter(new String[] { "UHG_ORDINATES", groupName });
        GlobalTableComplexType UHG_ORDINATES_table = null;
        if (UHG_ORDINATES_index > -1) {
            Object parameterValue = modelParameters.getParameterValue( UHG_ORDINATES_index);
            if (parameterValue instanceof GlobalTableComplexType) {
                UHG_ORDINATES_table = (GlobalTableComplexType) parameterValue;
            }
        }

        if (UHG_ORDINATES_table == null) {
            log.error("Invalid 'UNG_ORDINATES' defined in Pi module paremters: " + modelParameters.getXml());
            return null;
        }

        // TimeSeriesHeader
        TimeSeriesHeader header = getTimeSeriesHeader(modelParameters);
        if (header == null) {
            return null;
        }
        TimeSeriesArray array = new TimeSeriesArray(header, header.getTimeStep());

        // Ordinates start at the start of the period, one per time step
        RowComplexType[] rows = UHG_ORDINATES_table.getRow();
        long start = header.getTimeStep().nearestTime(period.getStartTime());
        for (RowComplexType row : rows) {
            // Expands any template attribute reference left in the row text against the template
            // location. The result must parse as a float or parseFloat throws.
            String attributeInjected = TemplateFillerUtil.injectLocationAttribute(row.getA(), templateLocation, environment.getRegionConfig(), TaskRunDescriptor.NONE);

            String valueString = attributeInjected;
            float value = valueString != null ? Float.parseFloat(valueString) : Float.NaN;
            // NaN fails this test, so null rows are kept as missing values rather than rejected.
            if ( value < 0) {
                log.error("Unit Hydrograph of location " + header.getLocationName() + " contains negative values! " +modelParameters );
                return null;
            }

            array.put(start, value);
            start += header.getTimeStep().getStepMillis();
        }

        return array;
    }

    /**
     * Takes the location from the modifier's template location when there is one, otherwise from
     * the selected segment's node. It fixes the parameter to instantaneous discharge, reads the
     * step in hours from UHG_INTERVAL and chooses the unit from UNIT. It returns null when no
     * interval is found.
     */
    private TimeSeriesHeader getTimeSeriesHeader(ParametersModel modelParameters) {
        SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
        String groupName = modelParameters.getGroupId(0);

        // Header
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();


        if (displayParameterModifier.getTemplateLocation() != null ) {
            // Use the template location of the modifier when there is one
            header.setLocationId(displayParameterModifier.getTemplateLocation().getId()); 
            header.setLocationName(displayParameterModifier.getTemplateLocation().getName()); 
        } else {
            // Otherwise use the node of the selected segment
            header.setLocationId(selectedSegment.getNode().getId());
            header.setLocationName(selectedSegment.getNode().getName());
        }

        header.setParameterId("Q"); // fixed to Q
        header.setParameterName("Discharge"); // fixed to Discharge
        header.setParameterType(ParameterType.INSTANTANEOUS); // fixed to instantaneous

        String intervalString;
        int UHG_INTERVAL_index = -1;
        // -1 marks "no interval found", so a configured interval of -1 is also rejected below.
        int interval = -1;

        UHG_INTERVAL_index = modelParameters.getIndexOfParameter(new String[] { "UHG_INTERVAL", groupName });
        if (UHG_INTERVAL_index > -1) {
            Object parameterValue = modelParameters.getParameterValue(UHG_INTERVAL_index);
            if (parameterValue instanceof String) {
                intervalString = (String) parameterValue;
                String attributeInjected = TemplateFillerUtil.injectLocationAttribute( intervalString, templateLocation, environment.getRegionConfig(), TaskRunDescriptor.NONE);
                // Cast back to an Integer
                interval = java.lang.Double.valueOf(attributeInjected).intValue();
            } else if(parameterValue instanceof Integer) {
                // An interval parsed as an Integer is used directly, with no attribute injection.
                interval = (Integer) parameterValue;
            }
        }

        if (interval == -1) {
            log.error("Invalid 'UHG_INTERVAL' defined in Pi module parameters: " + modelParameters.getXml());
            return null;
        }
        // Hours to milliseconds; an interval of 6 gives 6 × 3,600,000 = 21,600,000 ms.
        long timeStep = SimpleEquidistantTimeStep.HOUR.getStepMillis() * interval;
        header.setTimeStep(SimpleEquidistantTimeStep.getInstance(timeStep));

        // Get the unit system from the module parameters to determine the units
        String unitsString = null;
        int UNITS_index = modelParameters.getIndexOfParameter(new String[] { "UNIT", groupName });

        if (UNITS_index > -1) {
            Object parameterValue = modelParameters.getParameterValue( UNITS_index);
            if (parameterValue instanceof String) {
                unitsString = (String) parameterValue;
            }
        }

        if (unitsString == null) {
            log.warn("Invalid 'UNIT' defined in Pi module paremters: " + modelParameters.getXml() + "!\n Defaulting to METRIC");
            unitsString = "METRIC";
        }


        // Only the exact string "ENGLISH" selects CFS; any other value, including "english", gives
        // CMS.
        if (unitsString.equals("ENGLISH")) {
            header.setUnit("CFS");
        } else {
            header.setUnit("CMS");
        }
        header.setForecastTime(0);
        
        return header;
    }

    /**
     * Compares values and times position by position over the reference series' length, using
     * float ==, so a NaN on either side counts as modified. Entries the modified series holds
     * beyond that length are not compared.
     */
    private boolean isModified() {
        int timeSeriesSize = unitHydrograph.size();
        for (int i = 0; i < timeSeriesSize; i++) {
            if (!(unitHydrograph.getValue(i) == modifiedUnitHydrograph.getValue(i))) return true;
            else if (!(unitHydrograph.getTime(i) == modifiedUnitHydrograph.getTime(i))) return true;
        }
        return false;
    }

    /**
     * Rejects the edit when the aligned series and the UHG_ORDINATES table differ in row count. If
     * the series has missing values, it asks whether they may be replaced by 0.0. After a forward
     * shift, for example, the first aligned time has no value, so the user is asked.
     */
    @Override
    public boolean validateUserInput() {
        // Check if the modified table has the right number of records.
        int UHG_ORDINATES_index = modifierParameters.getIndexOfParameter(new String[] { "UHG_ORDINATES", unModifiedParameters.getGroupId(0) });

        GlobalTableComplexType UHG_ORDINATES_table = (GlobalTableComplexType) modifierParameters.getParameterValue(UHG_ORDINATES_index);

        // The aligned array always has the reference series' length, whatever shifts have done to
        // the modified series.
        final TimeSeriesArray modifiedArray = getModifiedArray(unitHydrograph, modifiedUnitHydrograph);
        if ( UHG_ORDINATES_table.getRow().length != modifiedArray .size() ) {
            JOptionPane.showMessageDialog(this, "The modifier should have " + UHG_ORDINATES_table.getRow().length
                    + " rows, but it has " + modifiedArray .size()
                    + " rows. The modifier cannot be saved", "", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (modifiedArray .countMissings() == 0) return true;

        return JOptionPane.showConfirmDialog(this,
                "The modifier has one or more missing values. Do you want to replace with 0.0 ?", "",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void setForecastingMode(boolean forecastingMode) {

    }

    /**
     * Move all values one time step later, extending the series by one step
     */
    private void shiftModifierForward() {
        // Moves each value to the next time and places the last value one step after the old last
        // time, keeping the count. Values [a, b, c] at t0, t1, t2 end up at t1, t2, t3.
        final TimeSeriesArray translatedTimeSeries = new TimeSeriesArray(modifiedUnitHydrograph.getHeader(), modifiedUnitHydrograph.getTimeStep());
        for (int i = 0; i < modifiedUnitHydrograph.size() -1; i++) {
            translatedTimeSeries.putValue(modifiedUnitHydrograph.getTime(i + 1), modifiedUnitHydrograph.getValue(i));
        }

        translatedTimeSeries.putValue(modifiedUnitHydrograph.getTimeStep().nextTime(modifiedUnitHydrograph.getTime(modifiedUnitHydrograph.size()-1)),
                modifiedUnitHydrograph.getValue(modifiedUnitHydrograph.size() -1) );

        modifiedUnitHydrograph = translatedTimeSeries;
        updateDisplay();

        modifiedUnitHydrograph.getStartTime();
        unitHydrograph.getTimeStep().nextTime(period.getEndTime());
    }

    /**
     * Move all values one time step earlier, extending the series by one step
     */
    private void shiftModifierBackward() {
        // Moves each value to the previous time and places the first value one step before the old
        // first time, keeping the count. Values [a, b, c] at t0, t1, t2 end up at t-1, t0, t1.
        final TimeSeriesArray translatedTimeSeries = new TimeSeriesArray(modifiedUnitHydrograph.getHeader(), modifiedUnitHydrograph.getTimeStep());

        for (int i = 1; i < modifiedUnitHydrograph.size() ; i++) {
            translatedTimeSeries.putValue(modifiedUnitHydrograph.getTime(i-1), modifiedUnitHydrograph.getValue(i));
        }

        translatedTimeSeries.putValue(modifiedUnitHydrograph.getTimeStep().previousTime(modifiedUnitHydrograph.getTime(0)), modifiedUnitHydrograph.getValue(0));

        modifiedUnitHydrograph = translatedTimeSeries;
        updateDisplay();
    }

    /**
     * Re-initialises the chart and table with the current arrays, because shifts, undo and updates
     * replace modifiedUnitHydrograph. The table forgets its pending changes before the update
     * because it was set to keep edits on update.
     */
    private void updateDisplay() {
        TimeSeriesArray series[] = { unitHydrograph, modifiedUnitHydrograph };
        final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(series);
        timeSeriesChartBean.init(timeSeriesArrays);

        // Increase period when only one value is present
        Period period = unitHydrograph.size() >1?timeSeriesArrays.getPeriod():  new Period(timeSeriesArrays.getPeriod().getStartTime() - unitHydrograph.getHeader().getTimeStep().getStepMillis(), timeSeriesArrays.getPeriod().getEndTime()+unitHydrograph.getHeader().getTimeStep().getStepMillis());
        // Uses the same one-step widening as initTimeSeriesDialog when there is only one ordinate.
        timeSeriesChartBean.setZoomedPeriod(period);

        timeSeriesChartBean.rebuild();
        timeSeriesScalarTableBean.forgetChanges();
        timeSeriesScalarTableBean.updateTimeSeriesArrays(timeSeriesArrays,timeSeriesArrays.getPeriod());
        // Reselects the modified series, because the arrays just given to the table include a new
        // modified array.
        timeSeriesScalarTableBean.setSelection(timeSeriesScalarTableBean.getSelection().forSeries(modifiedUnitHydrograph), VerticalAlignment.NONE);
    }

    /**
     * Builds a series at exactly the reference times, taking each value from the modified series
     * at the same time or NaN when it has no entry there. After a forward shift, for example, t0
     * becomes NaN, t1 and t2 keep the shifted values and the value moved to t3 is dropped.
     */
    private static TimeSeriesArray getModifiedArray(final TimeSeriesArray unitHydrograph, final TimeSeriesArray modifiedUnitHydrograph) {
        final TimeSeriesArray modifiedSeries = new TimeSeriesArray(modifiedUnitHydrograph.getHeader(), modifiedUnitHydrograph
                .getTimeStep());
        for (int i = 0; i < unitHydrograph.size(); i++) {
            final long time = unitHydrograph.getTime(i);
            final int index = modifiedUnitHydrograph.indexOfTime(time);
            modifiedSeries.putValue(time, index == -1 ? Float.NaN
                    : modifiedUnitHydrograph.getValue(index));
        }
        return modifiedSeries;
    }

}
