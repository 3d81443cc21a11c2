/*
 * Lets a user view and edit a unit hydrograph read from module parameter XML, then writes the
 * edited ordinates back as XML. setOriginalParameters builds the reference series and its volume,
 * and setParameters builds a second series marked MODIFIED plus a snapshot of it for undo.
 * loadTimeSeries places both series in one embedded chart-and-table dialog, where only the
 * modified series is selected for editing. getParameters returns null when nothing differs;
 * otherwise it clamps and rescales the edited series to the reference volume and stores its
 * ordinates in the original parameter model. Both series share a time axis that starts at zero and
 * advances by the configured interval in hours.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.RowComplexType;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class UnitHGEditorPanel extends ModelParameterEditor implements Disposable, ForecastingModeConsumer {

    private static final Logger log = Logger.getLogger(UnitHGEditorPanel.class.getName());

    /**
     * Model parsed from the original XML; getParameters writes the edited ordinates into it and
     * serializes it, so it must be set before any edit is saved.
     */
    private ParametersModel parameters = null;
    private TimeSeriesDialog timeSeriesDialog;
    private TimeSeriesArray unitHydrograph = null;
    private TimeSeriesArray modifiedUnitHydrograph = null;
    /**
     * Snapshot taken when the modified series is built; undo copies it rather than reusing it, so
     * later edits never touch the snapshot.
     */
    private TimeSeriesArray originalModifiedUnitHydrograph = null;

    /**
     * Sum of the reference ordinates, set by setOriginalParameters; it stays 0 until then.
     */
    private double uhgVolume = 0d;

    /**
     * Matches by reference, not by content: after undo replaces modifiedUnitHydrograph, the new
     * array gets red and the old one none. Any other array gets null.
     */
    private Color getSeriesColor(final TimeSeriesArray array) {
        if (array == unitHydrograph) {
            return Color.BLUE;
        } else if (array == modifiedUnitHydrograph) {
            return Color.RED;
        }
        return null;
    }

    /**
     * For a header named "MODIFIED Discharge", the prefix becomes "MODIFIED" and the parameter
     * "Discharge", and both are joined with the location. The table passes '\n' to get a stacked
     * column header, and the chart passes a space.
     */
    private String getSeriesCaption(final TimeSeriesArray array, final char separator) {
        final TimeSeriesHeader timeSeriesHeader = array.getHeader();
        String parameter = timeSeriesHeader.getParameterName();
        String prefix = "";
        if (parameter.startsWith("MODIFIED ")) {
            parameter = parameter.replaceFirst("MODIFIED ", "");
            prefix = "MODIFIED";
        }
        final String location = timeSeriesHeader.getLocationName();
        return TextUtils.join(new Object[]{prefix, parameter, location}, separator);
    }

    private void seriesChanged(final TimeSeriesArray array) {
        timeSeriesDialog.refreshGui();
    }


    // Clamps negative ordinates to zero and rescales so the volume matches the original unit hydrograph.
    private void applyHydrographRules(final TimeSeriesArray array) {
        // Only the reliable or doubtful minimum is checked; the clamp loop itself then inspects
        // every value.
        if (array.getMinReliableOrDoubtful() < 0) {
            log.warn("Negative values entered for Unit Hydrograph of location "
                    + array.getHeader().getLocationName() + "!"
                    + "\nSetting negative values to zero.");
            for (int i = 0; i < array.getValueCount(); i++) {
                if (array.getValue(i) < 0) {
                    array.setValue(i, 0);
                }
            }
        }
        // The volume skips missing values, while the scaling loop multiplies every value, so a NaN
        // ordinate stays NaN here. Example: reference 2, 4, 4 gives a volume of 10; edited values
        // 1, 2, -1 clamp to 1, 2, 0 (sum 3), ratio 10/3, giving about 3.33, 6.67, 0.
        final double volume = getUnitHydrographVolume(array);
        final double ratio = uhgVolume / volume;
        for (int i = 0; i < array.getValueCount(); i++) {
            final float newValue = (float) (array.getValue(i) * ratio);
            array.setValue(i, newValue);
        }
    }

    /**
     * The dialog is created and added before initTimeSeriesDialog, which configures that same
     * instance.
     */
    public UnitHGEditorPanel() {
        timeSeriesDialog = new TimeSeriesDialog("Unit Hydrograph");
        setLayout(new BorderLayout());
        add(timeSeriesDialog, BorderLayout.CENTER);
        initTimeSeriesDialog();
    }

    private void initTimeSeriesDialog() {
        timeSeriesDialog.setModifierPanel(true);
        // The dialog is started before the standard listeners are read, so the custom listeners
        // below can delegate to them.
        timeSeriesDialog.run(FewsInstance.getEnvironment(), "chart");
        timeSeriesDialog.switchToDurationCurveFormat();

        // These defaults are kept so that editability and double-click handling stay standard
        // while captions, colors and axes are customized.
        final TimeSeriesChartBeanListener standardTimeSeriesChartBeanListener = timeSeriesDialog.getStandardTimeSeriesChartBeanListener();
        final TimeSeriesTableBeanListener standardTableBeanListener = timeSeriesDialog.getStandardTimeSeriesTableListener();
        final TimeSeriesTableBeanListener tableBeanListener = new TimeSeriesTableBeanListener() {
            public String getColumnCaption(final TimeSeriesArray array) {
                return UnitHGEditorPanel.this.getSeriesCaption(array, '\n');
            }

            public Color getColumnHeaderColor(final TimeSeriesArray array) {
                return UnitHGEditorPanel.this.getSeriesColor(array);
            }

            public Integer getPrecision(final TimeSeriesArray array) {
                return 2;
            }

            public boolean isColumnEditable(final TimeSeriesArray array, final long time) {
                return standardTableBeanListener.isColumnEditable(array, time);
            }

            public void selectionChanged(final TimeSeriesArrays selection) {
            }

            public void changed(final TimeSeriesArray array) {
                seriesChanged(array);
            }
        };
        final TimeSeriesChartBeanListener chartBeanListener = new DefaultTimeSeriesChartBeanListener() {

            public Boolean isSeriesVisibleInLegend(final TimeSeriesArray array) {
                return false;
            }

            public Shape getSeriesShape(final TimeSeriesArray array) {
                return SeriesShapes.getShape("square", 5);
            }

            public String getSeriesCaption(final TimeSeriesArray array) {
                return UnitHGEditorPanel.this.getSeriesCaption(array, ' ');
            }

            public Color getSeriesColor(final TimeSeriesArray array) {
                return UnitHGEditorPanel.this.getSeriesColor(array);
            }

            public Color getPreferredSeriesColor(final TimeSeriesArray array) {
                return UnitHGEditorPanel.this.getSeriesColor(array);
            }

            // A constant key puts the reference and modified series on one plot with a shared
            // axis.
            public Object getPlotKey(final TimeSeriesArray array) {
                return "singleplot";
            }

            public String getAxisCaption(final Object plotKey) {
                // Reads the reference header, so the chart must not ask for an axis caption before
                // setOriginalParameters has built unitHydrograph.
                final TimeSeriesHeader timeSeriesHeader = unitHydrograph.getHeader();
                return timeSeriesHeader.getParameterName() + '(' + timeSeriesHeader.getUnit() + ')';
            }

            public Double getSeriesMin(final TimeSeriesArray array) {
                return 0d;
            }

            public void seriesDoubleClicked(final TimeSeriesArray array, final long time, final float value) {
                standardTimeSeriesChartBeanListener.seriesDoubleClicked(array, time, value);
            }

            public void selectionChanged(final TimeSeriesArrays selection) {
            }
        };
        timeSeriesDialog.setTimeSeriesChartListener(chartBeanListener);
        timeSeriesDialog.setTimeSeriesTableListener(tableBeanListener);

        // Ordinates are stamped from time 0, so the dialog is pinned to that origin.
        timeSeriesDialog.setTime(0L);

        configureToolbarButtons();
    }

    private void configureToolbarButtons() {
        timeSeriesDialog.setAllowHorizontalZoom(false);
        timeSeriesDialog.setAllowVerticalZoom(false);

        timeSeriesDialog.setUndoButtonActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Restores a fresh copy of the snapshot and reinjects both series, because the
                // dialog still holds the discarded array.
                modifiedUnitHydrograph = new TimeSeriesArray(originalModifiedUnitHydrograph);
                loadTimeSeries();
            }
        });
    }

    @Override
    public void setParameters(String piModelParametersXml) {
        // Checked IO failures from parsing become unchecked so the override keeps its signature.
        PiModuleParameters modifierParameters;
        try {
            modifierParameters = new PiModuleParameters(piModelParametersXml);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        modifiedUnitHydrograph = getUnitHydrographArray(modifierParameters);
        // If the XML has no usable ordinates or interval, the method stops here, so the modified
        // series, snapshot and modifying mode stay unset.
        if (modifiedUnitHydrograph == null) {
            return;
        }
        final DefaultTimeSeriesHeader timeSeriesHeader = (DefaultTimeSeriesHeader) modifiedUnitHydrograph.getHeader();
        timeSeriesHeader.setParameterName("MODIFIED " + timeSeriesHeader.getParameterName());
        // The snapshot is taken after the header gets the MODIFIED prefix. Undo restores this
        // copy, so the same applies to whatever the undo restores.
        originalModifiedUnitHydrograph = new TimeSeriesArray(modifiedUnitHydrograph);

        loadTimeSeries();
        // Editing is enabled only while the segment selection is in forecasting mode.
        timeSeriesDialog.setModifyingMode(FewsInstance.getEnvironment().getSegmentSelection().isInForecastingMode());
    }

    @Override
    public void setOriginalParameters(final String piModelParametersXml) {
        try {
            parameters = new PiModuleParameters(piModelParametersXml);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        // On failure the method returns early, leaving uhgVolume and the axis tick unit as they
        // were.
        unitHydrograph = getUnitHydrographArray(parameters);
        if (unitHydrograph == null) {
            return;
        }

        final long stepSize = unitHydrograph.getTimeStep().getStepMillis();
        // The tick count is the step divided by the chosen unit; for example, a 6-hour step with
        // an hour unit gives ticks every 6 units.
        final TimeUnit largestUnit = TimeUnit.getLargestUnit(stepSize, TimeUnit.HOUR);
        timeSeriesDialog.setDateTickUnit(largestUnit, (int) (stepSize / largestUnit.getMillis()));

        uhgVolume = getUnitHydrographVolume(unitHydrograph);

        // When no modified values were supplied, the modified series is built from this same XML,
        // so both series start out identical.
        if (modifiedUnitHydrograph == null) {
            setParameters(piModelParametersXml);
        }

        loadTimeSeries();
    }


    private void loadTimeSeries() {
        // Loading waits until both series exist, which lets setParameters and
        // setOriginalParameters be called in either order.
        if (unitHydrograph == null || modifiedUnitHydrograph == null) {
            return;
        }
        // On a length mismatch the dialog keeps whatever it showed before.
        if (unitHydrograph.size() != modifiedUnitHydrograph.size()) {
            log.error("Number of Unit Hydrograph ordinates does not match the modified number for location "
                    + unitHydrograph.getHeader().getLocationName());
            return;
        }
        timeSeriesDialog.setChartTitle("Unit Hydrograph - " + unitHydrograph.getHeader().getLocationName());
        timeSeriesDialog.setModifierPanelTimeSeriesInjected(new TimeSeriesArrays(new TimeSeriesArray[]{unitHydrograph, modifiedUnitHydrograph}));
        // Selecting only the modified series keeps the reference series as a read-only comparison.
        timeSeriesDialog.setSelectedTimeSeries(new TimeSeriesArrays(modifiedUnitHydrograph));
        timeSeriesDialog.setZoomedPeriod(unitHydrograph.getPeriod());
        timeSeriesDialog.setDurationCurveFormatPeriod(unitHydrograph.getPeriod());
    }


    @Override
    public String getParameters() {
        // Null tells the caller nothing changed. isModified reads both arrays index by index, and
        // reports no change unless both are set and of equal length.
        if (!isModified()) {
            return null;
        }
        // The ordinates are looked up in the first group, the same place getUnitHydrographArray
        // read them from.
        final int index = parameters.getIndexOfParameter(new String[]{"UHG_ORDINATES", parameters.getGroupId(0)});
        Object originalValue = parameters.getParameterValue(index);
        // Clamping and rescaling happen inside this call, so saving also changes the displayed
        // modified series.
        parameters.setParameterValue(index, getUnitHGParameterValue((GlobalTableComplexType) originalValue));
        return parameters.getXml();
    }


    /**
     * Missing values are skipped, not counted as zero, so the result is the sum of the present
     * ordinates only.
     */
    private static double getUnitHydrographVolume(final TimeSeriesArray unitHydrograph) {
        double sum = 0;
        for (int i = 0; i < unitHydrograph.getValueCount(); i++) {
            if (!unitHydrograph.isMissingValue(i)) {
                sum += unitHydrograph.getValue(i);
            }
        }
        return sum;
    }

    private GlobalTableComplexType getUnitHGParameterValue(GlobalTableComplexType original) {
        // The row-count check runs only with assertions enabled; rows are written in place in the
        // original table object, which is then returned.
        assert original.getRow().length == modifiedUnitHydrograph.size();
        applyHydrographRules(modifiedUnitHydrograph);
        for (int i = 0; i < modifiedUnitHydrograph.getValueCount(); i++) {
            float value = modifiedUnitHydrograph.getValue(i);
            // NaN values, including those that stayed NaN through rescaling, are written as 0 so
            // the table gets a numeric string.
            if (Float.isNaN(value)) {
                value = 0;
            }
            original.getRow(i).setA(String.valueOf(value));
        }
        return original;
    }

    private static TimeSeriesArray getUnitHydrographArray(ParametersModel parameters) {
        final String groupId = parameters.getGroupId(0);

        GlobalTableComplexType ordinates = null;
        // Tables are looked up by the pair of parameter id and the first group id; a missing id or
        // a value of another type both count as invalid.
        int index = parameters.getIndexOfParameter(new String[]{"UHG_ORDINATES", groupId});
        if (index > -1) {
            Object table = parameters.getParameterValue(index);
            if (table instanceof GlobalTableComplexType) {
                ordinates = (GlobalTableComplexType) table;
            }
        }
        if (ordinates == null) {
            log.error("Invalid 'UNG_ORDINATES' defined in Pi module paremters: " + parameters.getXml());
            return null;
        }
        final TimeSeriesHeader timeSeriesHeader = getTimeSeriesHeader(parameters);
        if (timeSeriesHeader == null) {
            return null;
        }
        final TimeSeriesArray timeSeriesArray = new TimeSeriesArray(timeSeriesHeader, timeSeriesHeader.getTimeStep());

        final RowComplexType[] rows = ordinates.getRow();
        // Ordinate i is placed at i times the step; with an interval of 6, the third row sits at
        // 12 hours.
        long time = 0;
        for (RowComplexType row : rows) {
            final float value = Float.parseFloat(row.getA());
            // A single negative ordinate rejects the whole series, unlike edited values, which are
            // clamped later.
            if (value < 0) {
                log.error("Unit Hydrograph of location " + timeSeriesHeader.getLocationName() + " contains negative values! " + parameters);
                return null;
            }
            timeSeriesArray.put(time, value);
            time += timeSeriesHeader.getTimeStep().getStepMillis();
        }
        return timeSeriesArray;
    }

    private static TimeSeriesHeader getTimeSeriesHeader(final ParametersModel parameters) {
        // The location comes from the segment currently selected in the environment, not from the
        // XML.
        final SegmentNode selectedNode = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
        final DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setLocationId(selectedNode.getNode().getId());
        timeSeriesHeader.setLocationName(selectedNode.getNode().getName());
        timeSeriesHeader.setParameterId("Q");
        timeSeriesHeader.setParameterName("Discharge");
        timeSeriesHeader.setParameterType(ParameterType.INSTANTANEOUS);

        final String groupId = parameters.getGroupId(0);
        // -1 marks a missing interval, so a configured value of -1 is also treated as invalid.
        int intervalValue = -1;
        int index = parameters.getIndexOfParameter(new String[]{"UHG_INTERVAL", groupId});
        if (index > -1) {
            Object value = parameters.getParameterValue(index);
            if (value instanceof Integer) {
                intervalValue = (Integer) value;
            }
        }
        if (intervalValue == -1) {
            log.error("Invalid 'UHG_INTERVAL' defined in Pi module paremters: " + parameters.getXml());
            return null;
        }
        // The interval is a whole number of hours, multiplied out to milliseconds.
        final SimpleEquidistantTimeStep timeStep = SimpleEquidistantTimeStep.getInstance(SimpleEquidistantTimeStep.HOUR.getStepMillis() * intervalValue);
        timeSeriesHeader.setTimeStep(timeStep);

        index = parameters.getIndexOfParameter(new String[]{"UNIT", groupId});
        String unitValue = null;
        if (index > -1) {
            Object value = parameters.getParameterValue(index);
            if (value instanceof String) {
                unitValue = (String) value;
            }
        }
        if (unitValue == null) {
            log.warn("Invalid 'UNIT' defined in Pi module paremters: " + parameters.getXml() + "!\n Defaulting to METRIC");
            unitValue = "METRIC";
        }
        // Only "ENGLISH" selects CFS; "METRIC", the default and any other string give CMS.
        if (unitValue.equals("ENGLISH")) {
            timeSeriesHeader.setUnit("CFS");
        } else {
            timeSeriesHeader.setUnit("CMS");
        }

        // Forecast time 0 matches the zero-based times of the ordinates.
        timeSeriesHeader.setForecastTime(0L);

        return timeSeriesHeader;
    }


    private boolean isModified() {
        // Unloaded series or series of different lengths count as unmodified, so getParameters
        // returns null for them.
        if (unitHydrograph == null || modifiedUnitHydrograph == null
                || unitHydrograph.getValueCount() != modifiedUnitHydrograph.getValueCount()) {
            return false;
        }
        for (int i = 0; i < unitHydrograph.getValueCount(); i++) {
            // Values are compared exactly; the first difference at any index counts as a change.
            if (unitHydrograph.getValue(i) != modifiedUnitHydrograph.getValue(i)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        // Only the embedded dialog holds resources to release.
        timeSeriesDialog.dispose();
    }

    @Override
    public void setForecastingMode(boolean forecastingMode) {
        timeSeriesDialog.setForecastingMode(forecastingMode);
        // Forecasting mode can turn modifying on here but never turns it off.
        if (forecastingMode) {
            timeSeriesDialog.setModifyingMode(true);
        }
    }
}
