/*
 * Hosts an editor for a time series modifier, with a properties panel above a time series chart
 * and table dialog. setModifier fills the properties panel from the modifier's period and
 * operation, and setOriginalTimeSeriesArrays stores the base series with ORIGINAL headers.
 * loadTimeSeries applies the current display modifier to those originals, tags the results
 * MODIFIED and injects them into the dialog, optionally together with the originals. With the
 * TIMESERIES operation the user edits the modified series directly, and getModifier turns each
 * changed array into a time-value modifier per unique time series set; any other operation builds
 * the modifier from the properties panel. The updating flag makes loadTimeSeries and
 * updateModifier do nothing while setModifier fills the panel, after which it loads once.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersCreationUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersDisplayUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.OperationType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierTimeSeriesHeader;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesModifierUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.AbstractTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.AbstractTimeSeriesTableBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

/**
 * Receives period and forecasting-mode changes through the consumer interfaces and releases the
 * dialog on dispose.
 */
public class TimeSeriesEditorPanel extends TimeSeriesEditor implements Disposable, PeriodConsumer,
                                                                       ForecastingModeConsumer
{
    private TimeSeriesDialog timeSeriesDialog;
    private TimeSeriesModPropertiesPanel propertiesPanel;

    /**
     * Base series rewrapped with ORIGINAL headers; null until setOriginalTimeSeriesArrays runs,
     * and loadTimeSeries does nothing while it is null.
     */
    protected TimeSeriesArrays originalTimeSeriesArrays = null;
    /**
     * Result of applying displayModifier to the originals, rebuilt on every load; getModifier
     * pairs it with originalTimeSeriesArrays by index, so it relies on both holding the same
     * series in the same order.
     */
    protected TimeSeriesArrays modifierTimeSeriesArrays = null;

    /**
     * Modifier currently shown; updateModifier replaces it whenever the properties panel yields a
     * modifier.
     */
    protected DisplayTimeSeriesModifier displayModifier = null;
    /**
     * Modifier as last passed to setModifier, restored by updateModifier when the properties panel
     * yields no modifier.
     */
    protected DisplayTimeSeriesModifier originalDisplayTimeSeriesModifier = null;
    /**
     * True only inside setModifier, so panel initialisation does not trigger reloads of half-set
     * state.
     */
    private boolean updating = false;

    /**
     * Starts as the selected segment's run period, then is replaced by the modifier's own period
     * in setModifier or by setPeriod.
     */
    private Period period;

    /**
     * Passes no fixed operation type, so the type is inferred from the modifier's class and
     * values; for example a transformation with multiplier 2 gives the MULTIPLY name followed by "
     * 2.0".
     */
    public final static DisplayTimeSeriesModifierSummary SUMMARY = new DisplayTimeSeriesModifierSummary()
    {
        public String getSummary(TimeSeriesModifier timeSeriesModifier, String modifierTypeId)
        {
            return getOperationInfo(timeSeriesModifier, null).toString();
        }
    };


    /**
     * The dialog must exist before initGui, which configures it and creates the properties panel
     * that is added next.
     */
    public TimeSeriesEditorPanel()
    {

        long startRun = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment().getStartRun();
        long endRun = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment().getEndRun();
        period = new Period(startRun, endRun);

        timeSeriesDialog = new TimeSeriesDialog();
        setLayout(new BorderLayout());

        initGui();

        add(propertiesPanel, BorderLayout.NORTH);
        add(timeSeriesDialog, BorderLayout.CENTER);
    }


    /**
     * Requires context, root pane and modifier to be set first, then rebuilds the modifier from
     * the properties panel and reloads the series.
     */
    public void run()
    {
        if (getContext() == null)
            throw new IllegalStateException("TimeSeriesModEditorViewPanel not initialize yet, this.context == null ! " +
                                            "Use method setContext() first.");

        if (getRootPane() == null)
            throw new IllegalStateException("TimeSeriesModEditorViewPanel not initialized properly yet. " +
                                            "Use setRootPane() to set the rootPane !");

        if (displayModifier == null)
            throw new IllegalStateException("TimeSeriesModEditorViewPanel not initialize yet, this.modifier == null ! " +
                                            "Use method setTimeSeriesModifier() first.");

        updateModifier();
    }

    /**
     * Direct editing is allowed only for the TIMESERIES operation while the selected segment is in
     * forecasting mode; otherwise the dialog is read-only.
     */
    private void updateModifier()
    {
        if (updating)
            return;

        if (isOperationTypeTimeSeries())
            timeSeriesDialog.setModifyingMode(isOperationTypeTimeSeries() &&
                                              FewsInstance.getEnvironment().getSegmentSelection().isInForecastingMode());
        else
            timeSeriesDialog.setModifyingMode(false);
        // The new modifier keeps the current descriptor and time series sets and takes only the
        // modifier logic from the properties panel.
        TimeSeriesModifier mod = propertiesPanel.getTimeSeriesModifier();
        if(mod != null){
            displayModifier = new DisplayTimeSeriesModifier(displayModifier.getDescriptor(),
                                                                              propertiesPanel.getTimeSeriesModifier(),
                                                                              displayModifier.getTimeSeriesSets());
        }else{
            displayModifier = originalDisplayTimeSeriesModifier;
        }
        loadTimeSeries();
    }

    /**
     * Only the dialog is released here.
     */
    public void dispose()
    {
        timeSeriesDialog.dispose();
    }

    /**
     * Sets updating before touching the properties panel so loadTimeSeries stays idle until the
     * whole modifier state is in place.
     */
    public void setModifier(DisplayTimeSeriesModifier modifier)
    {
        if (modifier == null)
            throw new IllegalArgumentException("modifiers  == null");

        this.updating = true;
        this.displayModifier = modifier;
        this.originalDisplayTimeSeriesModifier = modifier;
        timeSeriesDialog.setChartTitle(displayModifier.getName());
        period = displayModifier.getModifierPeriod();

        propertiesPanel.setStartTime(period.getStartTime());
        propertiesPanel.setEndTime(period.getEndTime());

        OperationInfo operationInfo;
        // A display modifier holding several modifiers cannot be shown as one operation, so it is
        // presented as TIMESERIES with value 0.
        if (displayModifier.hasMultipleModifiers())
            operationInfo = new OperationInfo(OperationType.TIMESERIES, 0);
        else
            operationInfo = getModifierOperationInfo(displayModifier.getTimeSeriesModifier());

        propertiesPanel.initOperationFields(operationInfo.type, operationInfo.value);
        // Operation fields can only be changed when the editor type does not fix an operation
        // type.
        propertiesPanel.setOperationsEnabled(getEditorType().getOperationType() == null);
        this.updating = false;
        // Runs after updating is cleared, so the series load exactly once with the final modifier.
        loadTimeSeries();
    }


    /**
     * Returns null in TIMESERIES mode when no series differs from its original.
     */
    public DisplayTimeSeriesModifier getModifier()
    {
        // Non-TIMESERIES operations are fully described by the properties panel, so no comparison
        // of series is needed.
        if(!isOperationTypeTimeSeries()){
            return new DisplayTimeSeriesModifier(displayModifier.getDescriptor(),
                                                 propertiesPanel.getTimeSeriesModifier(),
                                                                              displayModifier.getTimeSeriesSets());
            }

        List<TimeSeriesArray> modfiedTimeSeries = new ArrayList<TimeSeriesArray>();
        // Tracks which unique sets already have a modifier; HashSet.add returns false for a
        // repeat.
        final HashSet<TimeSeriesSet> addedSets = new HashSet<TimeSeriesSet>();
        final List<TimeSeriesModifier> timeSeriesModifiers = new ArrayList<TimeSeriesModifier>();
        final List<TimeSeriesSet> timeSeriesSets = new ArrayList<TimeSeriesSet>();

        final int n = originalTimeSeriesArrays.size();
        for (int i = 0; i < n; i++)
        {
            final TimeSeriesArray originalArray = originalTimeSeriesArrays.get(i);
            final TimeSeriesArray modifierArray = modifierTimeSeriesArrays.get(i);
            // For example, with three series where series 0 and 2 changed and share one unique
            // set, only series 0 yields a modifier and series 2 is skipped.
            if (isModified(originalArray, modifierArray))
            {
                final FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)modifierArray.getHeader();
                // Each modified array yields a modifier for its own unique TimeSeriesSet; an
                // array whose unique set was already added is skipped.
                final TimeSeriesSet tmsSet = ModifiersCreationUtil.getUniqueTimeSeriesSet(fewsHeader);
                if (addedSets.add(tmsSet))
                {
                    // Called only after isModified found a change, so the unchanged-series warning
                    // path is not expected here.
                    final TimeSeriesModifier modifier = getTimSeriesModifier(originalArray, modifierArray);
                    timeSeriesModifiers.add(modifier);
                    timeSeriesSets.add(tmsSet);
                }
            }
        }

        // No changed series means nothing to save, signalled by null rather than an empty
        // modifier.
        if (timeSeriesModifiers.isEmpty())
            return null;

        final TimeSeriesModifier[] timeSeriesModifiersArray =
            timeSeriesModifiers.toArray(new TimeSeriesModifier[timeSeriesModifiers.size()]);

        final TimeSeriesSet[] timeSeriesSetsArray =
            timeSeriesSets.toArray(new TimeSeriesSet[timeSeriesSets.size()]);

        return new DisplayTimeSeriesModifier(displayModifier.getDescriptor(),
                                          timeSeriesModifiersArray,
                                          new TimeSeriesSets(timeSeriesSetsArray));

    }

    /**
     * Only the first element is used; null or empty input is rejected with
     * IllegalArgumentException.
     */
    public void setOriginalTimeSeriesArrays(TimeSeriesArrays[] timeSeriesArraysList)
    {
        if (timeSeriesArraysList == null)
            throw new IllegalArgumentException("timeSeriesArraysList == null");
        if (timeSeriesArraysList.length == 0)
            throw new IllegalArgumentException("timeSeriesArraysList.length == 0");

        originalTimeSeriesArrays = createArraysWithModifierTimeSeriesHeader(timeSeriesArraysList[0],
                                                                                      ModifierTimeSeriesHeader.Type.ORIGINAL);

        loadTimeSeries();
    }

    /**
     * Left empty, so series injected through setOriginalTimeSeriesArrays stay as they are.
     */
    public void updateOriginalTimeSeriesArrays(TimeSeriesArrays[] originalTimeSeriesArrays)
    {
        //Injected time series will not be updated.
    }

    private void initGui()
    {
        // The properties panel gets this editor so it can reach back into it.
        propertiesPanel = new TimeSeriesModPropertiesPanel(this);
        timeSeriesDialog.setModifierPanel(true);
        timeSeriesDialog.run(FewsInstance.getEnvironment(), "chart");

        // Wraps the dialog's standard chart listener so its behaviour stays, filtered by operation
        // type and by which series are selected.
        TimeSeriesChartBeanListener chartBeanListener =
            new AbstractTimeSeriesChartBeanListener(timeSeriesDialog.getStandardTimeSeriesChartBeanListener())
            {
                public void seriesDoubleClicked(TimeSeriesArray array, long time, float value)
                {
                    // Double-click edits in the chart are ignored unless the operation is
                    // TIMESERIES.
                    if(!isOperationTypeTimeSeries())
                        return;
                    super.seriesDoubleClicked(array, time, value);
                }

                public void selectionChanged(TimeSeriesArrays arrays)
                {
                    // A selection that includes an original series is dropped, so only modified
                    // series can become the editing target.
                    if(isModifierTimeSeriesArray(arrays))
                    {
                        super.selectionChanged(arrays);
                        TimeSeriesEditorPanel.this.selectionChanged(arrays);
                    }

                }
            };
        timeSeriesDialog.setTimeSeriesChartListener(chartBeanListener);

        TimeSeriesTableBeanListener tableBeanListener =
            new AbstractTimeSeriesTableBeanListener(timeSeriesDialog.getStandardTimeSeriesTableListener())
            {
                // A cell is editable only when all three hold: TIMESERIES operation, a modified
                // series, and the standard listener allowing it.
                @Override
                public boolean isColumnEditable(TimeSeriesArray array, long time)
                {
                    return isOperationTypeTimeSeries() &&
                           isModifierTimeSeriesArray(array) && super.isColumnEditable(array, time);
                }

                @Override
                public void selectionChanged(TimeSeriesArrays arrays)
                {
                    if(isModifierTimeSeriesArray(arrays))
                    {
                        super.selectionChanged(arrays);
                        TimeSeriesEditorPanel.this.selectionChanged(arrays);
                    }
                }
            };
        timeSeriesDialog.setTimeSeriesTableListener(tableBeanListener);
        // Undo reloads by re-applying displayModifier to the originals, which discards edits made
        // in the dialog.
        timeSeriesDialog.setUndoButtonActionListener(new ActionListener()
                                                    {
                                                        public void actionPerformed(ActionEvent e)
                                                        {
                                                            loadTimeSeries();
                                                        }
                                                    });

    }

    /**
     * Lets the selected series decide whether the dialog may edit them.
     */
    private void selectionChanged(TimeSeriesArrays arrays)
    {
        timeSeriesDialog.setModifyingMode(ModifiersCreationUtil.checkIfSelectionsIsModifiable(arrays));
    }

    /**
     * Does nothing during setModifier or before both a modifier and original series are present.
     */
    private void loadTimeSeries()
    {
        if (updating)
            return;
        if(displayModifier == null || originalTimeSeriesArrays == null)
            return;

        modifierTimeSeriesArrays = createArraysWithModifierTimeSeriesHeader(ModifiersDisplayUtil.applyModifiers(displayModifier, originalTimeSeriesArrays),
                                                                            ModifierTimeSeriesHeader.Type.MODIFIED);

        TimeSeriesArrays displayArrays;
        // Originals come first in the display list, followed by the modified series.
        if(getEditorType().isShowOriginals())
        {
            displayArrays= new TimeSeriesArrays(originalTimeSeriesArrays.toArray());
            displayArrays.addAll(modifierTimeSeriesArrays);
        }
        else
            displayArrays = new TimeSeriesArrays(modifierTimeSeriesArrays.toArray());

        // Wraps a fresh TimeSeriesArrays around the display list before injecting it into the
        // dialog.
        timeSeriesDialog.setModifierPanelTimeSeriesInjected(new TimeSeriesArrays(displayArrays.toArray()));
        SegmentNode segmentNode = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
        // Zoom uses the selected segment's run period, not this editor's period field.
        timeSeriesDialog.setZoomedPeriod(new Period(segmentNode.getStartRun(), segmentNode.getEndRun()));
        // The first modified series supplies the header for the local datum and becomes the
        // initial selection.
        final TimeSeriesArray firstModifierArray = modifierTimeSeriesArrays.size() > 0 ? modifierTimeSeriesArrays.get(0) : null;

        // A null header gives a datum of 0.
        propertiesPanel.setLocalDatum(getLocalDatum(firstModifierArray == null ? null : firstModifierArray.getHeader()));
        propertiesPanel.setDatumLocal(timeSeriesDialog.getIsDatumLocal());
        if (modifierTimeSeriesArrays.size() > 0)
            timeSeriesDialog.setSelectedTimeSeries(new TimeSeriesArrays(firstModifierArray));

    }

    /**
     * Rewraps every array with a ModifierTimeSeriesHeader of the given type, keeping order; each
     * header must be a FewsTimeSeriesHeader or the cast throws ClassCastException.
     */
    private TimeSeriesArrays createArraysWithModifierTimeSeriesHeader(TimeSeriesArrays timeSeriesArrays,
                                                                      ModifierTimeSeriesHeader.Type type)
    {
        TimeSeriesArrays arrays = new TimeSeriesArrays(ModifierTimeSeriesHeader.class, timeSeriesArrays.size());
        final int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++)
        {
            final TimeSeriesArray array = timeSeriesArrays.get(i);

            final ModifierTimeSeriesHeader header =
                new ModifierTimeSeriesHeader((FewsTimeSeriesHeader)array.getHeader(), type);

            arrays.add(new TimeSeriesArray(header, array));
        }
        return arrays;
    }

    /**
     * An operation type fixed by the editor type overrides inference from the modifier.
     */
    private OperationInfo getModifierOperationInfo(TimeSeriesModifier timeSeriesModifier)
    {

        OperationType definedType = getEditorType().getOperationType();
        return getOperationInfo(timeSeriesModifier, definedType);
    }

    /**
     * When definedType is given, the modifier must be of the class that type reads its value from,
     * or the value cast throws ClassCastException.
     */
    private static OperationInfo getOperationInfo(TimeSeriesModifier timeSeriesModifier,
                                                  OperationType definedType)
    {
        if(definedType == null)
        {
            if(timeSeriesModifier instanceof TransformationTimeSeriesModifier)
            {
                TransformationTimeSeriesModifier mod = (TransformationTimeSeriesModifier)timeSeriesModifier;
                // Checks run in order, so a multiplier other than 1 wins over divider and
                // incrementer; with multiplier 1, divider 1 and incrementer -2.5 the result is
                // SUBSTRACT with value 2.5.
                if (Float.compare(mod.getMultiplier(), 1) != 0)
                    definedType = OperationType.MULTIPLY;
                else if (Float.compare(mod.getDivider(), 1) != 0)
                    definedType = OperationType.DIVIDE;
                else if (Float.compare(mod.getIncrementer(), 0) < 0)
                    definedType = OperationType.SUBSTRACT;
                else if (Float.compare(mod.getIncrementer(), 0) == 0)
                    definedType = OperationType.TIMESERIES;
                else
                    definedType = OperationType.ADD;
            }else if(timeSeriesModifier instanceof ConstantValueTimeSeriesModifier)
            {
                ConstantValueTimeSeriesModifier mod = (ConstantValueTimeSeriesModifier)timeSeriesModifier;
                if (Float.isNaN(mod.getValue()))
                    definedType = OperationType.MISSING;
                else
                    definedType = OperationType.REPLACE;
            }else if (timeSeriesModifier instanceof TimeValueTimeSeriesModifier) {
                definedType = OperationType.TIMESERIES;
            }
            else if (timeSeriesModifier instanceof QualityTimeSeriesModifier) {
                definedType = OperationType.IGNORE_TIMESERIES;
            }
        }
        // Types without a numeric operand, such as TIMESERIES and IGNORE_TIMESERIES, keep value 0.
        float value = 0;
        if(definedType == OperationType.MULTIPLY)
            value =  ((TransformationTimeSeriesModifier)timeSeriesModifier).getMultiplier();
        else if(definedType == OperationType.DIVIDE)
            value = ((TransformationTimeSeriesModifier)timeSeriesModifier).getDivider();
        else if(definedType == OperationType.SUBSTRACT)
            value = ((TransformationTimeSeriesModifier)timeSeriesModifier).getIncrementer()  * -1;
        else if(definedType == OperationType.ADD)
            value = ((TransformationTimeSeriesModifier)timeSeriesModifier).getIncrementer();
        else if(definedType == OperationType.MISSING || definedType == OperationType.REPLACE)
            value = ((ConstantValueTimeSeriesModifier)timeSeriesModifier).getValue();

        return new OperationInfo(definedType, value);
    }
    /**
     * Builds a time-value modifier holding only the part of the modified series inside the span
     * that differs from the original.
     */
    private TimeSeriesModifier getTimSeriesModifier(TimeSeriesArray originalArray, TimeSeriesArray modifierArray)
    {
        final Period changedPeriod = TimeSeriesUtils.getChangedPeriod(modifierArray, originalArray);
        // When nothing changed the user is warned and null is returned.
        if (changedPeriod == Period.NEVER)
        {
            JOptionPane
                .showMessageDialog(this, "Timeseries has been not modified !", "ModifiersDisplay",
                                   JOptionPane.WARNING_MESSAGE);
            return null;
        }
        return new TimeValueTimeSeriesModifier(modifierArray.subArray(changedPeriod));
    }

    /**
     * Reads the live choice from the properties panel, so the answer changes as the user picks
     * another operation.
     */
    private boolean isOperationTypeTimeSeries()
    {
        return propertiesPanel.getOperationType() == OperationType.TIMESERIES;
    }

    /**
     * The period is always stored, but pushed into the modifier and panel only once a modifier
     * exists; the dialog is refreshed, not reloaded.
     */
    public void setPeriod(Period period)
    {
        if (period == null)
            throw new IllegalArgumentException("period  == null");

        this.period = period;
        if (displayModifier == null)
            return;

        displayModifier.setPeriod(period);
        propertiesPanel.setStartTime(this.period.getStartTime());
        propertiesPanel.setEndTime(this.period.getEndTime());
        timeSeriesDialog.refreshGui();
    }

    /**
     * Turning forecasting on enables editing only for TIMESERIES; turning it off leaves the
     * dialog's modifying mode as it is.
     */
    public void setForecastingMode(boolean forecasting)
    {
        timeSeriesDialog.setForecastingMode(forecasting);
        if (forecasting)
            timeSeriesDialog.setModifyingMode(isOperationTypeTimeSeries());
    }

    /**
     * Pairs an operation type with its numeric operand for the properties panel and for summaries.
     */
    private static class OperationInfo
    {
        private final float value;
        private final OperationType type;

        private OperationInfo(OperationType type, float value)
        {
            this.type = type;
            this.value = value;
        }

        /**
         * MISSING, IGNORE_TIMESERIES and TIMESERIES print the type name alone; all others append
         * the value, for example " 1.5".
         */
        public String toString()
        {
            if(type == OperationType.MISSING || type == OperationType.IGNORE_TIMESERIES || type == OperationType.TIMESERIES)
                return type.getName();
            else
                return type.getName() + " " + String.valueOf(value);
        }
    }

    /**
     * True only if every selected series is a modified series; an empty selection gives true.
     */
    private boolean isModifierTimeSeriesArray(TimeSeriesArrays arrays)
    {
        final int n = arrays.size();
        for (int i = 0; i < n; i++)
            if (!isModifierTimeSeriesArray(arrays.get(i)))
                return false;
        return true;
    }

    /**
     * Membership is checked against the modified series of the latest load.
     */
    private boolean isModifierTimeSeriesArray(TimeSeriesArray array)
    {
        return TimeSeriesModifierUtils.containsArray(modifierTimeSeriesArrays, array);
    }

    /**
     * A series counts as modified when its changed period against the original is anything other
     * than Period.NEVER.
     */
    private boolean isModified(final TimeSeriesArray originalArray, final TimeSeriesArray modifiedArray)
    {
        final Period period = TimeSeriesUtils.getChangedPeriod(modifiedArray, originalArray);
        return ! period.equals(Period.NEVER);
    }

    /**
     * Returns 0 for a null or non-FEWS header and for parameter groups without a datum; otherwise
     * the location's z value, converted to display units when a conversion exists, for example z
     * 1.5 with no conversion gives 1.5.
     */
    private static float getLocalDatum(TimeSeriesHeader header)
    {
        if (!(header instanceof FewsTimeSeriesHeader))
            return 0.0f;

        final FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
        if (!fewsHeader.getParameter().getGroup().hasDatum())
            return 0.0f;

        final float res= (float)fewsHeader.getLocation().getGeoPoint().getZ();
        final UnitConversion displayUnitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();

        if (displayUnitConversion == null)
            return res;

        return displayUnitConversion.convert(res);
    }
}
