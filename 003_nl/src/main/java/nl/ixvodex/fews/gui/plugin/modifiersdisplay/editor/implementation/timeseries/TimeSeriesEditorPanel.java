/*
 * Provides a Swing editor for a time series modifier. A TimeSeriesDialog in the centre shows the
 * original series, the same series with the current modifier applied, matching reference series
 * and, on request, the host's already modified series; a properties panel above it holds the
 * period and the operation. The host injects the modifier, configuration, controller, environment
 * and original arrays through the setters before calling run, which builds the GUI, swaps the
 * dialog's listeners for filtering ones and loads the data once. After that, loadTimeSeries
 * re-applies displayModifier to the originals whenever the period, operation or display toggle
 * changes, and modifierTimeSeriesArrays holds the editable result. createEditorResults turns
 * either the chosen operation or the per-value edits into modifiers with their time series sets.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Shape;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.castor.TimeSeriesModifierComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.TimeSeriesModifierConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersPanelController;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ControllerConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierConfigConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeSeriesDisplayOptionsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidatableEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidateTimeSeriesProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ViewPeriodTimeStepExtensionProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierTimeSeriesHeader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersCreationUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesModifierUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartClickEvent;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.ColumnType;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableSelection;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.system.data.config.region.HardLimits;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.OperationType;
import nl.ixvodex.fews.system.data.config.region.OperationTypeProvider;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.jfree.chart.renderer.PaintScale;

/**
 * The many consumer and provider interfaces let the host hand over each dependency separately.
 * Most of those setters only store a field, so they must all have been called before run, which
 * reads the controller, environment, configuration, modifier and original arrays without null
 * checks.
 */
public class TimeSeriesEditorPanel extends TimeSeriesEditor implements ModifierConfigConsumer,
        TimeSeriesDisplayOptionsConsumer, ViewPeriodTimeStepExtensionProvider, ControllerConsumer, Disposable,
        PeriodConsumer, EnvironmentConsumer, ValidatableEditor, ForecastingModeConsumer, ValidateTimeSeriesProvider ,ModifierBaseComplexTypeConsumer
{
    /**
     * Created in run and owned by this panel; dispose forwards to it, and most other methods need
     * it to exist, so they are only valid after run.
     */
    private TimeSeriesDialog timeSeriesDialog = null;
    /**
     * Created in initGui with a reference back to this panel; the current operation type, value
     * and modifier are always read from here rather than stored locally.
     */
    private TimeSeriesModPropertiesPanel propertiesPanel = null;

    /**
     * The host's original series, each rewrapped with an ORIGINAL-type ModifierTimeSeriesHeader;
     * they are never edited and are the base to which displayModifier is applied on every load.
     */
    protected TimeSeriesArrays originalTimeSeriesArrays = null;
    /**
     * Series the host passes in as already modified, kept with their own headers; initGui compares
     * them index by index with the originals to enable the toggle, and loadTimeSeries adds them as
     * ORIGINAL_MODIFIED only while that toggle is selected.
     */
    protected TimeSeriesArrays modifiedTimeSeriesArrays = null;
    /**
     * The working copy the user edits in the dialog: the result of applying displayModifier to the
     * originals, replaced on every load and by shiftModifier. Its arrays line up by index with
     * originalTimeSeriesArrays, and createEditorResults also matches them by header ignoring type.
     */
    protected TimeSeriesArrays modifierTimeSeriesArrays = null;
    /**
     * Baseline of the modifier as it was first given, applied once in setOriginalTimeSeriesArrays;
     * isEdited compares it index by index with modifierTimeSeriesArrays for TIMESERIES operations.
     */
    protected TimeSeriesArrays originalModifierTimeSeriesArrays = null;
    /**
     * Extra series for context; loadTimeSeries shows only those whose parameter group equals that
     * of the first original array.
     */
    protected TimeSeriesArrays referenceTimeSeriesArrays = null;

    /**
     * Current modifier; updateModifier replaces it with one built from the properties panel, or
     * resets it to the original when the panel yields no modifier.
     */
    protected DisplayTimeSeriesModifier displayModifier = null;
    /**
     * Set together with displayModifier in setModifier and not changed afterwards, so isEdited
     * always compares against what the editor was opened with.
     */
    protected DisplayTimeSeriesModifier originalDisplayTimeSeriesModifier = null;
    /**
     * Re-entrancy guard: true while run wires up the GUI, so that updateModifier and
     * loadTimeSeries calls made by listeners firing during construction return at once instead of
     * reading half-initialised state.
     */
    private boolean updating = false;
    /**
     * Time-series part of the display configuration; supplies defaults, the view period extension
     * and the show table, chart and legend flags.
     */
    private TimeSeriesModifierConfig timeSeriesModifierConfig = null;
    private ModifiersPanelController modifiersPanelController = null;
    private TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.NONE;
    /**
     * Period being edited. run starts it from the modifier's own period, setPeriod replaces it,
     * the shift buttons move it, and it bounds the sub-arrays used for validation and results.
     */
    private Period period = null;
    /**
     * Only consulted in run, where a TimeSeriesModifierComplexType that carries hard limits turns
     * them into the hardLimits field.
     */
    private ModifierBaseComplexType modifierBaseComplexType = null;

    /**
     * Snapshot taken with createCopy at the end of every load; validateUserInput compares it with
     * the current arrays to find the values the user changed since then.
     */
    private TimeSeriesArrays beforeEditModifierTimeSeriesArrays = null;

    private FewsEnvironment environment = null;
    /**
     * Square size shared by the back, forward and toggle buttons in the tool bar panel.
     */
    private static final Dimension BUTTON_DIMENSION = new Dimension(25, 25);
    /**
     * Remembers across createEditorResults calls the first EnsembleSelection seen for each
     * ensemble id; putIfAbsent keeps that first entry, so later members of the same ensemble reuse
     * it.
     */
    private final Map<String, EnsembleSelection> ensembleSelectionMap = new HashMap<>();

    /**
     * Summary text built from the modifier alone: with a null operation type, getOperationInfo
     * infers the type from the modifier class, so a TransformationTimeSeriesModifier with
     * multiplier 2 yields MULTIPLY with value 2.0. The type argument of the lambda is not used.
     */
    public static final DisplayTimeSeriesModifierSummary SUMMARY =
            (modifier, type) -> getOperationInfo(modifier, null).toString();

    /**
     * Holds the back, forward and show-modified buttons; it is always built by initGui but only
     * added to the dialog tool bar when the configuration asks for shift buttons.
     */
    private JPanel buttonPanel = null;
    /**
     * With NONE the table change listener returns at once and edits are not clamped; run replaces
     * it when the modifier definition carries hard limits.
     */
    private HardLimits hardLimits = HardLimits.NONE;
    /**
     * The dialog's own first listeners, removed in initGui and kept here so the filtering
     * replacements can still delegate to them.
     */
    private Listener<TimeSeriesArrays> originalChartSelectionListener = null;
    private Listener<TimeSeriesTableSelection> originalTableSelectionListener = null;
    private Listener<ChartClickEvent> originalChartDoubleClickListener = null;

    /**
     * Filled on the first getEditorResult call and returned unchanged afterwards, even if the user
     * keeps editing.
     */
    private TimeSeriesEditorResults timeSeriesEditorResults = null;
    /**
     * Read unconditionally by loadTimeSeries, so it must be created in initGui before the first
     * load.
     */
    private JToggleButton showModifiedTimeSeriesButton = null;

   @Override
   public void setModifierBaseComplexType(ModifierBaseComplexType modifierBaseComplexType) {
        this.modifierBaseComplexType = modifierBaseComplexType;
    }

    @Override
    public void setEnvironment(FewsEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public TimeSeriesArrays provideModifiedTimeSeries() {
        return modifierTimeSeriesArrays;
    }

    @Override
    public void setReferenceTimeSeriesArrays(TimeSeriesArrays referenceTimeSeriesArrays) {
        this.referenceTimeSeriesArrays = referenceTimeSeriesArrays;
    }

    @Override
    public void setTimeSeriesDisplayOptions(TimeSeriesDisplayOptions timeSeriesDisplayOptions) {
        this.timeSeriesDisplayOptions = timeSeriesDisplayOptions;
    }

    /**
     * Reads the configuration, so setModifierDisplayConfig must have been called first.
     */
    @Override
    public int provideModifierEditorViewPeriodExtension() {
        return timeSeriesModifierConfig.getViewPeriodExtension();
    }

    @Override
    public void setModifiersPanelController(ModifiersPanelController modifiersPanelController) {
        this.modifiersPanelController = modifiersPanelController;
    }

    /**
     * Only the time-series section of the display configuration is kept; the rest of the config is
     * not used here.
     */
    @Override
    public void setModifierDisplayConfig(ModifierDisplayConfig config) {
        this.timeSeriesModifierConfig = config.getTimeSeriesModifierConfig();
    }

    /**
     * Builds the GUI and performs the first load. The order matters: the dialog must exist before
     * its standard options are read, initGui needs the dialog, and the properties panel must be
     * filled before loadTimeSeries reads the operation type from it.
     */
    @Override
    public void run() {
        // A second call while the first is still running returns without doing anything.
        if (updating) {
            return;
        }

        updating = true;

        // The dialog receives this panel's wrapper options, which restrict editing to modifier
        // series; loading stays disabled until the end of run so the dialog loads nothing while
        // the panels are being wired.
        timeSeriesDialog = new TimeSeriesDialog(tableOptions, chartOptions);
        timeSeriesDialog.setDisableLoadTimeSeries(true);

        // The wrappers delegate to these, so they have to be set before the dialog starts asking
        // the wrappers for table or chart settings.
        standardTableOptions = timeSeriesDialog.getModifierHackStandardTableOptions();
        standardChartOptions = timeSeriesDialog.getModifierHackStandardChartOptions();

        this.setLayout(new BorderLayout());
        // Checked exceptions from initGui are rethrown unchecked, because run cannot declare them.
        try {
            initGui();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.add(propertiesPanel, BorderLayout.NORTH);
        this.add(timeSeriesDialog, BorderLayout.CENTER);

        // Hard limits are built only for a TimeSeriesModifierComplexType that has them, using the
        // attribute definitions and location relations of the environment's region config.
        if (modifierBaseComplexType instanceof TimeSeriesModifierComplexType) {
            final TimeSeriesModifierComplexType modifierBaseComplexType1 = (TimeSeriesModifierComplexType) modifierBaseComplexType;
            if (modifierBaseComplexType1.getHardLimits() != null) {
                RegionConfig regionConfig = environment.getRegionConfig();
                hardLimits = new HardLimits(regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(),
                        modifierBaseComplexType1.getHardLimits());
            }
        }

        // Editing in the dialog is switched on only when the properties panel reports the
        // TIMESERIES operation.
        timeSeriesDialog.setModifierPanelChartTitle(displayModifier.getName());
        timeSeriesDialog.setModifyingMode(isOperationTypeTimeSeries());

        period = displayModifier.getModifierPeriod();
        propertiesPanel.setStartTime(period.getStartTime());
        propertiesPanel.setEndTime(period.getEndTime());

        // Starts from the operation stored in the first time series modifier, or from the
        // operation fixed by the editor type when there is one.
        OperationInfo modifierOperationInfo =
                getModifierOperationInfo(displayModifier.getFirstTimeSeriesModifier());

        final OperationType operationType = getOperationType();
        // A configured default operation applies only to a new modifier whose editor type does not
        // already fix the operation; the mutable type field of OperationInfo is replaced before
        // the panel is filled.
        if (displayModifier.isNewModifier() && timeSeriesModifierConfig.hasDefaultOperationType() && operationType == null) {
            modifierOperationInfo.type = timeSeriesModifierConfig.getDefaultOperationType();
        }

        // The default increment is set before initOperationFields so the panel holds it when the
        // operation fields are initialised.
        if (timeSeriesModifierConfig.hasDefaultIncrement()) {
            propertiesPanel.setIncrement(timeSeriesModifierConfig.getDefaultIncrement());
        }

        propertiesPanel.initOperationFields(modifierOperationInfo.type, modifierOperationInfo.value);
        // Operation choice is editable only when the editor type is an OperationTypeProvider that
        // leaves the operation null; an editor type that is not a provider also disables the
        // choice.
        final boolean operationsEnabled = (getEditorType() instanceof OperationTypeProvider) &&
                (((OperationTypeProvider)getEditorType()).getOperationType() == null);
        propertiesPanel.setOperationsEnabled(operationsEnabled);

        if (timeSeriesModifierConfig.isShowShiftModifierButtons()) {
            timeSeriesDialog.addCustomPanelToToolBar(buttonPanel);
        }

        // A new modifier always starts as VALUES; an existing one reports the type of its first
        // time series modifier to the controller.
        final TimeSeriesModifierType type = displayModifier.isNewModifier() ? TimeSeriesModifierType.VALUES :
                displayModifier.getFirstTimeSeriesModifier().getType();
        modifiersPanelController.setSelectedTimeSeriesModifierType(type);

        timeSeriesDialog.showTable(timeSeriesModifierConfig.isShowTable());
        timeSeriesDialog.showChart(timeSeriesModifierConfig.isShowChart());

        timeSeriesDialog. showChartLegend (timeSeriesModifierConfig.isShowChartLegend());
        // Called before the first load so the setting is in place when the data arrive.
        timeSeriesDialog.setMaxThresholdsIncluded(0);

        // The flag is cleared and loading re-enabled before the final call, otherwise
        // loadTimeSeries would return immediately because of the guard.
        updating = false;

        timeSeriesDialog.setDisableLoadTimeSeries(false);

       // False: the first load shows the modifier applied to the originals without merging any
       // earlier edits.
       loadTimeSeries(false);
    }

    /**
     * Checks in order and stops at the first difference: period, operation type, then either
     * changed values (TIMESERIES) or the operation value. For example, an original ADD 1.5
     * compared with a panel holding ADD 2.0 reports true.
     */
    @Override
    public boolean isEdited() {

        if (!originalDisplayTimeSeriesModifier.getModifierPeriod().equals(period))
            return true;

        // Re-derives the type and value from the modifier as it was first set, so the comparison
        // is independent of later updateModifier calls.
        OperationInfo modifierOperationInfo = getModifierOperationInfo(originalDisplayTimeSeriesModifier.getFirstTimeSeriesModifier());

        OperationType operationType = propertiesPanel.getOperationType();
        if (!modifierOperationInfo.type.equals(operationType)) {
            return true;
        }

        if (isOperationTypeTimeSeries()) {
            // Relies on originalModifierTimeSeriesArrays and modifierTimeSeriesArrays having the
            // same size and order, which holds because both come from applying a modifier to the
            // same originals.
            for (int i = 0; i < originalModifierTimeSeriesArrays.size(); i++) {
                if (TimeSeriesUtils.getChangedPeriod(originalModifierTimeSeriesArrays.get(i), modifierTimeSeriesArrays.get(i), true) != Period.NEVER)
                    return true;
            }
            return false;
        }

        // IGNORE_TIMESERIES and MISSING carry no value, so having the same type is enough to count
        // as unedited.
        if (operationType==OperationType.IGNORE_TIMESERIES) return false;
        if (operationType==OperationType.MISSING) return false;

        // Exact float comparison; any change of the value in the panel, however small, counts as
        // an edit.
        return (modifierOperationInfo.value!= propertiesPanel.getValue());
    }


    /**
     * Rebuilds displayModifier from the properties panel, keeping the descriptor, editor type and
     * time series sets of the current one, then reloads with previous edits merged in. It does
     * nothing while run is still wiring the GUI.
     */
    public void updateModifier() {
        if (updating) return;

        // Unlike run, this also requires the environment to be in forecasting mode before dialog
        // editing is switched on.
        timeSeriesDialog.setModifyingMode(isOperationTypeTimeSeries() && environment.getSegmentSelection().isInForecastingMode());
        timeSeriesDialog.showTable(timeSeriesModifierConfig.isShowTable());
        timeSeriesDialog.showChart(timeSeriesModifierConfig.isShowChart());

        if (propertiesPanel.getTimeSeriesModifier() != null) {
            displayModifier = new DisplayTimeSeriesModifier(displayModifier.getDescriptor(), displayModifier.getModifierEditorType(),
                    propertiesPanel.getTimeSeriesModifier(), displayModifier.getTimeSeriesSets());
        } else {
            // When the panel cannot produce a modifier, the editor falls back to the modifier it
            // was opened with.
            displayModifier = originalDisplayTimeSeriesModifier;
        }

        loadTimeSeries(true);
    }

    /**
     * Does nothing when run was never called, because the dialog is only created there.
     */
    @Override
    public void dispose() {
        if (timeSeriesDialog == null) return;
        timeSeriesDialog.dispose();
    }

    /**
     * Both the current and the original modifier start as the same instance; this must come before
     * setOriginalTimeSeriesArrays, which applies displayModifier.
     */
    @Override
    public void setModifier(DisplayTimeSeriesModifier displayModifier) {
        if (displayModifier == null) {
            throw new IllegalArgumentException("modifiers  == null");
        }
        this.displayModifier = displayModifier;
        this.originalDisplayTimeSeriesModifier = displayModifier;
    }


    /**
     * Computed once and cached, so the result reflects the state at the first call.
     */
    @Override
    public EditorResults getEditorResult() {
        if (timeSeriesEditorResults == null) {
            timeSeriesEditorResults = createEditorResults();
        }
        return timeSeriesEditorResults;

    }

    /**
     * Collects the distinct ensemble selections from the headers of the original arrays; members
     * that map to an equal selection collapse to one entry in the set.
     */
    private Set<EnsembleSelection> createEnsembleSelection(TimeSeriesArrays timeSeriesArrays) {
        final Set<EnsembleSelection> hashSet = new HashSet<>();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            hashSet.add(((FewsTimeSeriesHeader) originalTimeSeriesArrays.get(i).getHeader())
                    .getEnsembleMember().toSelection());
        }
        return hashSet;
    }

    /**
     * For a regular time step the array's own period is used; for an irregular one the given
     * editing period is used instead.
     */
    private static Period getPeriod(TimeSeriesArray timeSeriesArray, Period period) {
        if (!timeSeriesArray.getTimeStep().isRegular()) return period;
        return timeSeriesArray.getPeriod();
    }

    /**
     * Two paths. For any operation other than TIMESERIES, one result holds the panel's modifier
     * and the modifier's time series sets, expanded per ensemble selection. For TIMESERIES, each
     * changed stretch of each edited array becomes its own TimeValueTimeSeriesModifier. Returns
     * null when no values changed.
     */
    public TimeSeriesEditorResults createEditorResults() {
        if (!isOperationTypeTimeSeries()) {

            // Per-member modifiers copy each set once for every ensemble selection found in the
            // originals; otherwise each set is copied only for ONLY_MAIN.
            final boolean perEnsembleMember = (displayModifier.getModifierEditorType() instanceof TimeSeriesModifierEditorType) &&
                    ((TimeSeriesModifierEditorType)displayModifier.getModifierEditorType()).isPerEnsembleMember();


            HashSet<TimeSeriesSet> timeSeriesSets = new HashSet<>();
            Set<EnsembleSelection> ensembleSelection = new HashSet<>();
            if (perEnsembleMember)
                ensembleSelection = createEnsembleSelection(originalTimeSeriesArrays);
            else
                ensembleSelection.add(EnsembleSelection.ONLY_MAIN);

            // The HashSet drops duplicates, so sets that give equal results for several selections
            // appear only once.
            for (EnsembleSelection selection : ensembleSelection) {
                for (int i = 0; i < displayModifier.getTimeSeriesSets().size(); i++) {
                    timeSeriesSets.add(displayModifier.getTimeSeriesSets().get(i).createForEnsembleSelection(selection));
                }
            }

            return new TimeSeriesEditorResults(displayModifier.getModifierEditorType(), propertiesPanel.getTimeSeriesModifier(),
                    new TimeSeriesSets(timeSeriesSets));
        }

        // With a continuous modifier each array yields a single period from getChangedPeriod;
        // otherwise getChangedPeriods may split the changes into several periods, each becoming
        // its own modifier.
        final boolean createContinuousModifier= (displayModifier.getModifierEditorType() instanceof TimeSeriesModifierEditorType) &&
                ((TimeSeriesModifierEditorType)displayModifier.getModifierEditorType()).isCreateContinuousModifier();

        // Tracks which (period, set) pairs are already used; a repeated pair is still accepted
        // when modifiers are per ensemble member or the ensemble id is main.
        HashSet<CompoundKey> keysSet = new HashSet<>();

        ArrayList<TimeSeriesModifier> modifiers = new ArrayList<>();
        ArrayList<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
        int originalTimeSeriesArraysSize = originalTimeSeriesArrays.size();

        // Iterates over the originals, not the edited arrays, so every modifier is built against
        // an original value range.
        for (int arrayIndex = 0; arrayIndex < originalTimeSeriesArraysSize; arrayIndex++) {
            TimeSeriesArray orig = originalTimeSeriesArrays.get(arrayIndex);
            TimeSeriesArray displayArray = findModifierTimeSeriesArrayForOriginal(orig, modifierTimeSeriesArrays);

            // An original without a matching modifier array is skipped rather than failing.
            if (displayArray == null) continue;
            // A regular array is cut to the original's span and an irregular one to the editing
            // period, as chosen by getPeriod.
            displayArray = displayArray.subArray(getPeriod(orig, period));

            Period[] subPeriodList;
            if (createContinuousModifier)
                subPeriodList = new Period[]{TimeSeriesUtils.getChangedPeriod(displayArray, orig, true)};
            else {
                subPeriodList = TimeSeriesUtils.getChangedPeriods(displayArray, orig);
            }


            // The ensemble information in the edited array's header decides which ensemble
            // selection the new set is created for.
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) displayArray.getHeader();
            final boolean perEnsembleMember = (displayModifier.getModifierEditorType() instanceof TimeSeriesModifierEditorType) &&
                    ((TimeSeriesModifierEditorType)displayModifier.getModifierEditorType()).isPerEnsembleMember();


            if (subPeriodList.length>0) {
                for (Period subPeriod : subPeriodList) {

                    // Period.NEVER marks an array with no changes, so it contributes nothing.
                    if (subPeriod!=Period.NEVER) {

                        ensembleSelectionMap.putIfAbsent(header.getEnsembleId(), header.getEnsembleMember().toSelection());
                        final  EnsembleSelection ensembleSelection = ensembleSelectionMap.get(header.getEnsembleMember().getEnsembleId());
                        final TimeSeriesSet timeSeriesSet =header.getTimeSeriesSet().createForEnsembleSelection(ensembleSelection);
                        if (keysSet.add(new CompoundKey(subPeriod, timeSeriesSet)) || perEnsembleMember ||
                                TextUtils.equals(ensembleSelection.getEnsembleId(), "main")){
                            // The modifier and its set are appended together only when a unique
                            // set exists, so index i of modifiers and timeSeriesSets always belong
                            // together; the non-continuous branch below depends on this.
                            TimeSeriesSet uniqueTimeSeries = ModifiersCreationUtil.getUniqueTimeSeriesSet(header);
                            if (uniqueTimeSeries != null) {
                                modifiers.add(getTimSeriesModifier(orig.subArray(subPeriod), displayArray.subArray(subPeriod)));
                                timeSeriesSets.add(uniqueTimeSeries);
                            }
                        }
                    }
                }
            }
        }


        // Null tells the caller nothing was changed; getEditorResult then caches null.
        if (modifiers.isEmpty()) return null;

        TimeSeriesModifier[] timeSeriesModifiers = modifiers.toArray(new TimeSeriesModifier[modifiers.size()]);

        TimeSeriesSet[] timeSeriesSetArrays = timeSeriesSets.toArray(new TimeSeriesSet[timeSeriesSets.size()]);

        TimeSeriesEditorResults timeSeriesEditorResults;
        // A continuous result keeps all modifiers and sets in one entry; otherwise each modifier
        // is added as a separate result with only its own set.
        if (createContinuousModifier) {
                timeSeriesEditorResults = new TimeSeriesEditorResults(displayModifier.getModifierEditorType(), timeSeriesModifiers, new TimeSeriesSets(timeSeriesSetArrays));
            } else {
                timeSeriesEditorResults = new TimeSeriesEditorResults(displayModifier.getModifierEditorType());
                for (int i = 0; i < modifiers.size(); i++) {
                    timeSeriesEditorResults.addResult(new TimeSeriesModifier[]{modifiers.get(i)}, new TimeSeriesSets(timeSeriesSets.get(i)));
                }
            }
            // When an existing modifier covered more sets than the edit produced and the edit
            // yields exactly one modifier and one set, that modifier is applied to all of the
            // original sets. For example, an existing modifier on three sets with one edited array
            // gives one modifier for all three.
            if (!displayModifier.isNewModifier() && (displayModifier.getTimeSeriesSets().size() > timeSeriesEditorResults.getTimeSeriesSets().size())) {
                if ((timeSeriesSetArrays.length == 1) && (timeSeriesModifiers.length == 1)) {
                    timeSeriesEditorResults = new TimeSeriesEditorResults(displayModifier.getModifierEditorType(), timeSeriesModifiers, displayModifier.getTimeSeriesSets());
                }
            }

        return timeSeriesEditorResults;
    }


    /**
     * Both argument arrays are required before run: initGui compares them index by index. The
     * originals are rewrapped as ORIGINAL and the baseline is computed right away, so setModifier
     * must have been called first.
     */
    @Override
    public void setOriginalTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays modifiedTimeSeriesArrays) {
        if (timeSeriesArrays == null) {
            throw new IllegalArgumentException("timeSeriesArraysList == null");
        }
        originalTimeSeriesArrays = createArraysWithModifierTimeSeriesHeader(timeSeriesArrays, ModifierTimeSeriesHeader.Type.ORIGINAL);
        // Applies the current modifier once and stores the result as MODIFIED; isEdited later
        // compares against this baseline.
        originalModifierTimeSeriesArrays = createArraysWithModifierTimeSeriesHeader(ModifiersUtil.applyModifiers(displayModifier, originalTimeSeriesArrays),
                ModifierTimeSeriesHeader.Type.MODIFIED);
        this.modifiedTimeSeriesArrays = modifiedTimeSeriesArrays;
    }

    /**
     * Only the originals are replaced; the baseline used by isEdited and the stored modified
     * arrays stay as they were.
     */
    @Override
    public void updateOriginalTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays originalTimeSeries) {
        if (timeSeriesArrays == null) {
            throw new IllegalArgumentException("timeSeriesArraysList == null");
        }
        originalTimeSeriesArrays = createArraysWithModifierTimeSeriesHeader(timeSeriesArrays, ModifierTimeSeriesHeader.Type.ORIGINAL);
    }

    /**
     * Creates the properties panel, starts the dialog, replaces its listeners and builds the tool
     * bar buttons. It needs both originalTimeSeriesArrays and modifiedTimeSeriesArrays to be set.
     */
    private void initGui() throws Exception {
        propertiesPanel = new TimeSeriesModPropertiesPanel(this, modifiersPanelController);
        timeSeriesDialog.setModifierPanel(true);
        timeSeriesDialog.run(FewsInstance.getEnvironment(), "TABLE");

        // replace the dialog's default chart and table listeners with ones that only act on modifier series
        final TimeSeriesChartBean hackForModifiersChartBean = timeSeriesDialog.getHackForModifiersChartBean();

        // Each listener list is assumed to hold the dialog's own listener at index 0; that entry
        // is kept for delegation, removed, and the filtering listener of this panel is added in
        // its place.
        final Listeners hackForModifiersSelectionChangeListeners = hackForModifiersChartBean.getHackForModifiersSelectionChangeListeners();
        originalChartSelectionListener = hackForModifiersSelectionChangeListeners.get(0);
        hackForModifiersSelectionChangeListeners.remove(originalChartSelectionListener);
        hackForModifiersSelectionChangeListeners.add(chartSelectionChangeListener);

        final Listeners hackForModifiersSeriesDoubleClickedListeners = hackForModifiersChartBean.getHackForModifiersSeriesDoubleClickedListeners();
        originalChartDoubleClickListener = hackForModifiersSeriesDoubleClickedListeners.get(0);
        hackForModifiersSeriesDoubleClickedListeners.remove(originalChartDoubleClickListener);
        hackForModifiersSeriesDoubleClickedListeners.add(chartDoubleClickListener);

        final TimeSeriesTableBean hackForModifiersTableBean = timeSeriesDialog.getHackForModifiersTableBean();

        final Listeners hackForModifiersSelectionListeners = hackForModifiersTableBean.getHackForModifiersSelectionListeners();
        originalTableSelectionListener = hackForModifiersSelectionListeners.get(0);
        hackForModifiersSelectionListeners.remove(originalTableSelectionListener);
        hackForModifiersSelectionListeners.add(tableSelectionChangeListener);

        // The first table change listener is dropped entirely and replaced by the hard limit
        // clamping listener, so it is not delegated to.
        final Listeners hackForModifiersChangeListeners =
                hackForModifiersTableBean.getHackForModifiersChangeListeners();
        hackForModifiersChangeListeners.remove(hackForModifiersChangeListeners.get(0));
        hackForModifiersChangeListeners.add(tableChangeListener);

        // Undo reloads without merging edits: the modifier is re-applied to the originals and
        // values typed in the dialog are discarded.
        timeSeriesDialog.setUndoButtonActionListener(event -> loadTimeSeries(false));

        final BufferedImageIcon icon = IconUtils.getIcon(TimeSeriesEditorPanel.class, "icons",
                "back_small.gif");
        JButton backButton = new JButton();
        backButton.setIcon(icon);
        backButton.setBorder(BorderFactory.createEmptyBorder());
        backButton.setPreferredSize(BUTTON_DIMENSION);
        // Moves the modifier period one maximum step of the first original's time step earlier;
        // for an hourly step, 10:00 to 14:00 becomes 09:00 to 13:00. The step is read when
        // clicked, so originals must be loaded.
        backButton.addActionListener(event -> {
            final TimeStep timeStep = originalTimeSeriesArrays.get(0).getTimeStep();
            long startTime = period.getStartTime() - timeStep.getMaximumStepMillis();
            long endTime = period.getEndTime() - timeStep.getMaximumStepMillis();
            shiftModifier(new Period(startTime, endTime));
        });
        buttonPanel = new JPanel();
        buttonPanel.add(backButton);
        final BufferedImageIcon icon1 = IconUtils.getIcon(TimeSeriesEditorPanel.class, "icons",
                "forward_small.gif");
        JButton addOneButton = new JButton();
        addOneButton.setPreferredSize(BUTTON_DIMENSION);
        addOneButton.setMaximumSize(BUTTON_DIMENSION);
        addOneButton.setMinimumSize(BUTTON_DIMENSION);
        addOneButton.setIcon(icon1);

        // Same as the back button but one step later, so 10:00 to 14:00 becomes 11:00 to 15:00 for
        // an hourly step.
        addOneButton.addActionListener(event -> {
            final TimeStep timeStep = originalTimeSeriesArrays.get(0).getTimeStep();
            long startTime = period.getStartTime() + timeStep.getMaximumStepMillis();
            long endTime = period.getEndTime() + timeStep.getMaximumStepMillis();
            shiftModifier(new Period(startTime, endTime));
        });
        buttonPanel.add(addOneButton);

        showModifiedTimeSeriesButton = new JToggleButton();
        showModifiedTimeSeriesButton.setPreferredSize(BUTTON_DIMENSION);
        showModifiedTimeSeriesButton.setMaximumSize(BUTTON_DIMENSION);
        showModifiedTimeSeriesButton.setMinimumSize(BUTTON_DIMENSION);
        final BufferedImageIcon showModifiedIcon = IconUtils.getIcon(TimeSeriesEditorPanel.class, "icons",
                "add_modified_timeseries.png");
        showModifiedTimeSeriesButton.setIcon(showModifiedIcon);
        // Reloads with edits merged, so switching the host's modified series on or off keeps what
        // the user has typed.
        showModifiedTimeSeriesButton.addActionListener(e -> {
            loadTimeSeries(true);
        });

        buttonPanel.add(showModifiedTimeSeriesButton);

        // The toggle is enabled if any host-modified array differs from the original at the same
        // index; this assumes both lists have the same size and order.
        boolean visible = false;
        for (int i = 0; i < modifiedTimeSeriesArrays.size(); i++) {
            if (TimeSeriesUtils.getChangedPeriod(modifiedTimeSeriesArrays.get(i), originalTimeSeriesArrays.get(i), true) != Period.NEVER) {
                visible = true;
            }
        }
        showModifiedTimeSeriesButton.setEnabled(visible);
    }

    /**
     * Tells the controller the new period and the system time as valid time. For TIMESERIES it
     * also rebuilds the modifier arrays from fresh MODIFIED copies of the originals, writing the
     * previously edited values back by index, and injects originals plus copies into the dialog.
     */
    private void shiftModifier(Period newPeriod) {
        // Values are captured before the controller is told about the new period, so the snapshot
        // holds the edits made up to now.
        float[][] values = new float[modifierTimeSeriesArrays.size()][];
        for (int i = 0; i < values.length; i++) {
            values[i] = modifierTimeSeriesArrays.get(i).toFloatArray();
        }

        modifiersPanelController.setPeriod(newPeriod);
        modifiersPanelController.setValidTime(environment.getSystemTime());
        // Other operations get their series from the modifier itself, so only TIMESERIES needs the
        // values carried over.
        if (!(propertiesPanel.getOperationType() == OperationType.TIMESERIES)) return;


        final TimeSeriesArrays copy = createArraysWithModifierTimeSeriesHeader(originalTimeSeriesArrays,
                ModifierTimeSeriesHeader.Type.MODIFIED);

        // Writing by index assumes each modifier array has at least as many values as its
        // original, which holds when both come from the same originals.
        for (int i = 0; i < copy.size(); i++) {
            final TimeSeriesArray array = copy.get(i);
            for (int j = 0; j < array.size(); j++) {
                array.setValue(j, values[i][j]);
            }
        }
        final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(originalTimeSeriesArrays.toArray());
        timeSeriesArrays.addAll(copy);
        modifierTimeSeriesArrays = copy;
        // The dialog receives originals first and modifier copies after them, as in
        // loadTimeSeries.
        timeSeriesDialog.setModifierPanelTimeSeriesInjected(new TimeSeriesArrays(timeSeriesArrays.toArray()));


    }

    /**
     * Dialog editing is switched on only when ModifiersCreationUtil judges the selected arrays
     * modifiable.
     */
    private void selectionChanged(final TimeSeriesArrays originalArrays) {
        timeSeriesDialog.setModifyingMode(ModifiersCreationUtil.checkIfSelectionsIsModifiable(originalArrays));
    }

    /**
     * Selections are passed on only when every selected array belongs to modifierTimeSeriesArrays,
     * so clicking an original or reference series leaves the dialog selection unchanged. An empty
     * selection counts as all modifier arrays and is passed on.
     */
    private final Listener<TimeSeriesArrays> chartSelectionChangeListener = selection -> {
        if (isModifierTimeSeriesArray(selection)) {
            originalChartSelectionListener.performed(selection);
            selectionChanged(selection);
        }
    };

    /**
     * Same filtering as the chart listener, applied to the arrays of a table selection.
     */
    Listener<TimeSeriesTableSelection> tableSelectionChangeListener = selection -> {
        TimeSeriesArrays arrays = selection.getTimeSeriesArrays();
        if (isModifierTimeSeriesArray(arrays)) {
            originalTableSelectionListener.performed(selection);
            selectionChanged(arrays);
        }
    };

    /**
     * Double clicks reach the dialog's own handler only while the operation is TIMESERIES.
     */
    private final Listener<ChartClickEvent> chartDoubleClickListener = event -> {
        if (!isOperationTypeTimeSeries()) return;
        originalChartDoubleClickListener.performed(event);
    } ;

    // clamps edited table values to the configured hard limits
    Listener<TimeSeriesArray> tableChangeListener = array -> {
        // Without configured limits edits pass through unchanged.
        if (hardLimits == HardLimits.NONE) {
            return;
        }
        if (array == null) {
            return;
        }
        // Limits are looked up per location and time. Each value is checked against the maximum
        // and then the minimum; with maximum 10 and minimum 0, 12 becomes 10 and -3 becomes 0. A
        // NaN value fails both comparisons and stays missing.
        for (int i = 0; i < array.size(); i++) {
            float value = array.getValue(i);

            Location location = ((FewsTimeSeriesHeader) array.getHeader()).getLocation();
            double maxValue = hardLimits.getMaxValue(location, array.getTime(i));
            if (value > maxValue) {
                array.setValue(i, (float) maxValue);
            }

            double minValue = hardLimits.getMinValue(location, array.getTime(i));
            if (value < minValue) {
                array.setValue(i, (float) minValue);
            }
        }
    };

    /**
     * Re-applies displayModifier to the originals, optionally merges the previous edits, fills the
     * dialog, sets the zoom and selects the first modifier array. With updateEditorLocal false,
     * typed values are discarded.
     */
    private void loadTimeSeries(boolean updateEditorLocal) {
        if (updating) {
            return;
        }

        // Nothing can be shown until both the modifier and the originals have been set.
        if ((displayModifier == null) || (originalTimeSeriesArrays == null)) return;

        final TimeSeriesArrays timeSeriesArrays = createArraysWithModifierTimeSeriesHeader(ModifiersUtil.applyModifiers(displayModifier, originalTimeSeriesArrays), ModifierTimeSeriesHeader.Type.MODIFIED);

        if (updateEditorLocal) {
            // Merging happens only for TIMESERIES editors that do not inject data for the whole
            // forecast period; the new and old arrays are paired by index.
            if ((!displayModifier.getModifierEditorType().isInjectDataForEntireForecastPeriod()) && isOperationTypeTimeSeries()) {
                for (int i = 0; i < timeSeriesArrays.size(); i++) {
                    TimeSeriesArray modifiedModifierArray = timeSeriesArrays.get(i);
                    TimeSeriesArray modifierArray = modifierTimeSeriesArrays.get(i);
                    for (int j = 0; j < modifierArray.size(); j++) {
                        long time = modifierArray.getTime(j);
                        // For regular series only times already present are overwritten; for
                        // irregular series an old value is inserted only where the new array lacks
                        // that time, so fresh modifier values win there.
                        if (modifierArray.getHeader().getTimeStep().isRegular()) {
                            int index = modifiedModifierArray.indexOfTime(time);
                            if (index != -1) {
                                modifiedModifierArray.setValue(index, modifierArray.getValue(j));
                            }
                        } else if (!modifiedModifierArray.containsTime(time)) {
                            modifiedModifierArray.putValue(time, modifierArray.getValue(j));
                        }
                    }
                }
            }
        }
        // The freshly built arrays become the working copy and the snapshot for validation is
        // refreshed right after.
        modifierTimeSeriesArrays = timeSeriesArrays;
        beforeEditModifierTimeSeriesArrays  = createCopy(modifierTimeSeriesArrays);
        // The dialog list always starts with the originals, followed by the modifier arrays,
        // matching reference series and, when toggled, the host-modified series.
        TimeSeriesArrays timeSeriesArrays1 = new TimeSeriesArrays(originalTimeSeriesArrays.toArray());
        timeSeriesArrays1.addAll(timeSeriesArrays);

        if (referenceTimeSeriesArrays != null) {
            final TimeSeriesArrays referenceTimeSeriesArrays1 = createArraysWithModifierTimeSeriesHeader(referenceTimeSeriesArrays, ModifierTimeSeriesHeader.Type.ORIGINAL);
            // The parameter group of the first original is the filter, so at least one original
            // array is required.
            final ParameterGroup group = ((ModifierTimeSeriesHeader) originalTimeSeriesArrays.get(0).getHeader()).getParameter().getGroup();
            for (int i = 0; i < referenceTimeSeriesArrays1.size(); i++) {
                final TimeSeriesArray referenceTimeSeriesArray1 = referenceTimeSeriesArrays1.get(i);
                if (group.equals(((ModifierTimeSeriesHeader) referenceTimeSeriesArray1.getHeader()).getParameter().getGroup())) {
                    timeSeriesArrays1.add(referenceTimeSeriesArray1);
                }
            }
        }
        if (showModifiedTimeSeriesButton.isSelected()) {
            timeSeriesArrays1.addAll(createArraysWithModifierTimeSeriesHeader(modifiedTimeSeriesArrays, ModifierTimeSeriesHeader.Type.ORIGINAL_MODIFIED));
        }
        timeSeriesDialog.setModifierPanelTimeSeriesInjected(new TimeSeriesArrays(timeSeriesArrays1.toArray()));
        Period updatedPeriod = period;
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) originalTimeSeriesArrays.get(0).getHeader();
        // For bar line style or a zero-length period, on an equidistant time step, the start is
        // moved back with previousTime so the first value gets a visible width in the chart; the
        // end stays the same.
        if (TextUtils.equals(timeSeriesDisplayOptions.getLineStyle(header.getParameter(), header.getQualifierSet(),
                header.getTimeStep().isRegular(), header.getEnsembleMember()),"bar") || (updatedPeriod.getDuration()==0)) {
            final TimeStep timeStep = this.originalTimeSeriesArrays.get(0).getTimeStep();
            if (timeStep.isEquidistantMillis()) {
                long startTime = timeStep.previousTime(updatedPeriod.getStartTime());
                updatedPeriod = new Period(startTime, updatedPeriod.getEndTime());
            }
        }
        // The zoom is set even when no modifier arrays exist; only the datum and selection below
        // need one.
        timeSeriesDialog.setZoomedPeriod(updatedPeriod);

        if (timeSeriesArrays.isEmpty()) return;
        final TimeSeriesArray referenceTimeSeriesArray = timeSeriesArrays.get(0);
        // The first modifier array provides the local datum for the properties panel.
        propertiesPanel.setLocalDatum(getLocalDatum(referenceTimeSeriesArray.getHeader()));
        propertiesPanel.setDatumLocal(timeSeriesDialog.getIsDatumLocal());

        timeSeriesDialog.setSelectedTimeSeries(new TimeSeriesArrays(referenceTimeSeriesArray));
    }

    /**
     * Each array is wrapped with a ModifierTimeSeriesHeader of the given type, so the same series
     * can appear as original, modified and host-modified while equalsIgnoreType still matches
     * them.
     */
    private static TimeSeriesArrays createArraysWithModifierTimeSeriesHeader(final TimeSeriesArrays timeSeriesArrays,
                                                                             final ModifierTimeSeriesHeader.Type type) {
        TimeSeriesArrays resultList = new TimeSeriesArrays(ModifierTimeSeriesHeader.class, timeSeriesArrays.size());
        for (int i = 0, timeSeriesArraysSize = timeSeriesArrays.size(); i < timeSeriesArraysSize; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            ModifierTimeSeriesHeader header = new ModifierTimeSeriesHeader((FewsTimeSeriesHeader) timeSeriesArray.getHeader(), type);
            resultList.add(new TimeSeriesArray(header, timeSeriesArray));
        }
        return resultList;
    }

    /**
     * Uses the operation fixed by the editor type, if any, so an editor that fixes the operation
     * overrides what the modifier class implies.
     */
    private OperationInfo getModifierOperationInfo(TimeSeriesModifier modifier) {
        return getOperationInfo(modifier, getOperationType());
    }

    /**
     * Null unless the editor type is an OperationTypeProvider; a provider may also return null,
     * which means free choice.
     */
    private OperationType getOperationType() {
        OperationType operationType = null;
        final ModifierType type = this.getEditorType();
        if (type instanceof OperationTypeProvider) {
            operationType = ((OperationTypeProvider) type).getOperationType();
        }
        return operationType;
    }

    /**
     * Infers the operation from the modifier class when none is given, then reads the matching
     * value. The transformation checks run in order: multiplier other than 1, divider other than
     * 1, negative incrementer, zero incrementer (TIMESERIES), positive incrementer. Modifiers of
     * other classes give a null type and value 0.
     */
    private static OperationInfo getOperationInfo(TimeSeriesModifier modifier, OperationType operationType) {
        if (operationType == null) {
            if (modifier instanceof TransformationTimeSeriesModifier) {
                TransformationTimeSeriesModifier transformationModifier = (TransformationTimeSeriesModifier) modifier;
                if (Float.compare(transformationModifier.getMultiplier(), 1f) != 0) {
                    operationType = OperationType.MULTIPLY;
                } else if (Float.compare(transformationModifier.getDivider(), 1f) != 0) {
                    operationType = OperationType.DIVIDE;
                } else if (Float.compare(transformationModifier.getIncrementer(), 0f) < 0) {
                    operationType = OperationType.SUBSTRACT;
                } else if (Float.compare(transformationModifier.getIncrementer(), 0f) == 0) {
                    operationType = OperationType.TIMESERIES;
                } else {
                    operationType = OperationType.ADD;
                }
            } else if (modifier instanceof ConstantValueTimeSeriesModifier) {
                if (Float.isNaN(((ConstantValueTimeSeriesModifier) modifier).getValue())) {
                    operationType = OperationType.MISSING;
                }  else {
                    operationType = OperationType.REPLACE;
                }
            } else if (modifier instanceof TimeValueTimeSeriesModifier) {
                operationType = OperationType.TIMESERIES;
            } else if (modifier instanceof QualityTimeSeriesModifier) {
                operationType = OperationType.IGNORE_TIMESERIES;
            }
        }

        // The value stays 0 for TIMESERIES, IGNORE_TIMESERIES and a null type. The casts expect
        // the modifier class to match the type, which also has to hold when the type came from the
        // editor type.
        float value = 0f;
        if ((operationType == OperationType.MULTIPLY)) {
            value = ((TransformationTimeSeriesModifier) modifier).getMultiplier();
        } else if ((operationType == OperationType.DIVIDE)) {
            value = ((TransformationTimeSeriesModifier) modifier).getDivider();
        } else if ((operationType == OperationType.SUBSTRACT)) {
            // The value is shown without its sign: an incrementer of -0.5 is reported as SUBSTRACT
            // 0.5.
            value = ((TransformationTimeSeriesModifier) modifier).getIncrementer() * -1;
        } else if ((operationType == OperationType.ADD)) {
            value = (((TransformationTimeSeriesModifier) modifier).getIncrementer());
        } else if ((operationType == OperationType.MISSING) || (operationType == OperationType.REPLACE)) {
            value = (((ConstantValueTimeSeriesModifier) modifier).getValue());
        }


        return new OperationInfo(operationType, value);
    }

    /**
     * Returns a TimeValueTimeSeriesModifier holding only the changed part of the edited array, or
     * null when it matches the original.
     */
    private static TimeSeriesModifier getTimSeriesModifier(TimeSeriesArray original, TimeSeriesArray timeSeriesArray) {
        final TimeSeriesModifier modifier;
        final Period changedPeriod = TimeSeriesUtils.getChangedPeriod(timeSeriesArray, original, true);

        if (changedPeriod == Period.NEVER)
            return null;
        modifier = new TimeValueTimeSeriesModifier(timeSeriesArray.subArray(changedPeriod));
        return modifier;
    }


    /**
     * The properties panel is the single source of the operation, so this is only valid after
     * initGui has created it.
     */
    private boolean isOperationTypeTimeSeries() {
        return propertiesPanel.getOperationType() == OperationType.TIMESERIES;
    }

    /**
     * The period is always stored; before setModifier it stops there. Afterwards the period is
     * pushed into the modifier and the panel, and the data are reloaded with edits merged.
     */
    @Override
    public void setPeriod(Period period) {
        if (period == null) {
            throw new IllegalArgumentException("period  == null");
        }
        this.period = period;
        if (displayModifier == null) {
            return;
        }
        displayModifier.setPeriod(this.period);
        propertiesPanel.setStartTime(this.period.getStartTime());
        propertiesPanel.setEndTime(this.period.getEndTime());
        // The reload reuses the user's values at the times that still fall inside the new series.
        loadTimeSeries(true);
    }

    /**
     * Only a switch into forecasting mode changes the dialog; leaving forecasting mode keeps the
     * current modifying mode.
     */
    @Override
    public void setForecastingMode(boolean forecastingMode) {
        if (forecastingMode) {
            timeSeriesDialog.setModifyingMode(isOperationTypeTimeSeries());
        }
    }

    /**
     * True for an empty list, because no array fails the check.
     */
    private boolean isModifierTimeSeriesArray(final TimeSeriesArrays arrays) {
        for (int i = 0, timeSeriesArrays1Size = arrays.size(); i < timeSeriesArrays1Size; i++) {
            TimeSeriesArray timeSeriesArray1 = arrays.get(i);
            if (!isModifierTimeSeriesArray(timeSeriesArray1)) return false;
        }
        return true;
    }

    private boolean isModifierTimeSeriesArray(TimeSeriesArray timeSeriesArray) {
        return TimeSeriesModifierUtils.containsArray(modifierTimeSeriesArrays, timeSeriesArray);
    }

    /**
     * Set in run from the dialog; the table wrapper delegates to it, so it must be set before the
     * dialog queries the wrapper.
     */
    private TableOptions standardTableOptions = null;

    /**
     * Returns 0 unless the header is a FEWS header whose parameter group has a datum and whose
     * location has a non-NaN height at the system time; that height is converted by the group's
     * display unit conversion when one exists.
     */
    private float getLocalDatum(TimeSeriesHeader timeSeriesHeader) {
        if (!(timeSeriesHeader instanceof FewsTimeSeriesHeader))
            return 0;

        FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesHeader;

        if (!fewsTimeSeriesHeader.getParameter().getGroup().hasDatum()) return 0;


        float z = (float) fewsTimeSeriesHeader.getLocation().getGeoPoint(environment.getSystemTime()).getZ();
        if (Float.isNaN(z)) return 0;
        final UnitConversion displayUnitConversion = fewsTimeSeriesHeader.getParameter().getGroup().getDisplayUnitConversion();
        if (displayUnitConversion == null) return z;
        else
            return displayUnitConversion.convert(z);

    }

    /**
     * Builds a new collection of arrays made with the TimeSeriesArray copy constructor; used as
     * the pre-edit snapshot in validateUserInput.
     */
    private static TimeSeriesArrays createCopy(final TimeSeriesArrays timeSeriesArrays) {
        final TimeSeriesArray[] timeSeriesArrays1 = new TimeSeriesArray[timeSeriesArrays.size()];
        for (int i = 0, timeSeriesArrays1Size = timeSeriesArrays.size(); i < timeSeriesArrays1Size; i++) {
            timeSeriesArrays1[i] = new TimeSeriesArray(timeSeriesArrays.get(i));

        }
        return new TimeSeriesArrays(timeSeriesArrays1);
    }

    @Override
    public void setDefaultValueTimeSeriesArrays(TimeSeriesArrays defaultTimeSeries) {
        // Not applicable
    }

    /**
     * Returns true without asking when nothing is loaded yet, for IGNORE_TIMESERIES and MISSING,
     * or when no changed array has missing values; otherwise asks the user and returns true only
     * for Yes.
     */
    @Override
    public boolean validateUserInput() {
        if (modifierTimeSeriesArrays == null) {
            return true;
        }
        if (beforeEditModifierTimeSeriesArrays == null) {
            return true;
        }

        OperationType operationType = propertiesPanel.getOperationType();
        if(operationType==OperationType.IGNORE_TIMESERIES){ return true;
        }
        if(operationType==OperationType.MISSING){ return true;
        }

        String hasMissingMessage = modifierHasNotAllowedMissing();
        if (hasMissingMessage == null) return true;

        // The message names the first offending array by its header text.
        return JOptionPane.showConfirmDialog(this, "Time series modifier (" + hasMissingMessage + ") has one or more missing " +
                "values. Apply this modifier anyway ?", "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
    /**
     * Returns the header text of the first array that breaks the missing value rule, or null when
     * all pass. Arrays are cut to the editing period and compared with the snapshot; only arrays
     * that changed are checked.
     */
    private String modifierHasNotAllowedMissing() {

        // When the sizes differ the arrays cannot be paired by index, so no array is checked.
        if (modifierTimeSeriesArrays.size()!= beforeEditModifierTimeSeriesArrays.size()){
                return null;
        }

        final int size = modifierTimeSeriesArrays.size();
        for (int i = 0; i < size; i++) {


            TimeSeriesArray[] modifierArray = {modifierTimeSeriesArrays.get(i).subArray(period)};
            TimeSeriesArray[] beforeEditArray = {beforeEditModifierTimeSeriesArrays.get(i).subArray(period)};

            Period changedPeriod = TimeSeriesUtils.getChangedPeriod(beforeEditArray[0], modifierArray[0], true);
            if (changedPeriod!=Period.NEVER){

                // Missing values inside the changed stretch are always reported.
                if (modifierArray[0].subArray(changedPeriod).countMissings() > 0) {
                    return modifierArray[0].getHeader().toString();

                }
                // For an existing modifier a missing value anywhere in the period is reported, as
                // long as the array was changed at all.
                if (!displayModifier.isNewModifier()) {
                    if ((modifierArray[0].countMissings()) > 0) {
                        return modifierArray[0].getHeader().toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Linear search by header equality ignoring the header type; returns the first match or null.
     */
    private static TimeSeriesArray findModifierTimeSeriesArrayForOriginal(TimeSeriesArray reference, TimeSeriesArrays list) {
        ModifierTimeSeriesHeader modifierTSHeader = (ModifierTimeSeriesHeader) reference.getHeader();
        for (int i = 0, listSize = list.size(); i < listSize; i++) {
            if (modifierTSHeader.equalsIgnoreType((ModifierTimeSeriesHeader) list.get(i).getHeader())) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * Delegates everything to the dialog's standard table options, except that editing is limited.
     */
    private final TableOptions tableOptions =  new TableOptions() {

        // Only modifier arrays of a TIMESERIES operation can be edited; for anything else
        // Period.NEVER makes every cell read-only, including originals and reference series.
        @Override
        public Period getColumnEditablePeriod(TimeSeriesArray array, ColumnType columnType, int size) {
            if (!isOperationTypeTimeSeries()) return Period.NEVER;

            if (!isModifierTimeSeriesArray(array)) return Period.NEVER;

            return standardTableOptions.getColumnEditablePeriod(array, columnType, size);

        }

        @Override
        public String getColumnCaption(TimeSeriesArray array) {
            return standardTableOptions.getColumnCaption(array);
        }

        @Override
        public Color getColumnHeaderColor(TimeSeriesArray array) {
            return standardTableOptions.getColumnHeaderColor(array);
        }

        @Override
        public int getPrecision(TimeSeriesArray array) {
            return standardTableOptions.getPrecision(array);
        }

        @Override
        public Boolean getOverrulingGlobalDatum(TimeSeriesArray array) {
            return standardTableOptions.getOverrulingGlobalDatum(array);
        }

        @Override
        public boolean isLabelsVisible(TimeSeriesArray array) {
            return standardTableOptions.isLabelsVisible(array);
        }

        @Override
        public String getLabel(TimeSeriesArray array, long time) {
            return standardTableOptions.getLabel(array, time);
        }

        @Override
        public String[] getLabels(TimeSeriesArray timeSeriesArray, long time) {
            return standardTableOptions.getLabels(timeSeriesArray, time);
        }

        @Override
        public float getLabelValue(TimeSeriesArray array, long time, String tooltip) {
            return standardTableOptions.getLabelValue(array, time, tooltip);
        }
    };


    /**
     * Pairs an operation type with its numeric value.
     */
    private static final class OperationInfo {
        private final float value;
        /**
         * Not final, because run replaces it with the configured default operation for new
         * modifiers.
         */
        private OperationType type;

        private OperationInfo(OperationType type, float value) {
            this.type = type;
            this.value = value;
        }

        /**
         * Only instances of exactly this class can be equal; subclasses and other types are
         * rejected before the typed overload runs.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if ((OperationInfo.class) != o.getClass()) return false;
            return equals((OperationInfo) o);
        }

        public boolean equals(OperationInfo operationInfo) {
            // Two NaN values with the same type count as equal, which the plain == comparison
            // below would reject.
            if ((this.type == operationInfo.type) && (Float.isNaN(value) && Float.isNaN(operationInfo.value))) {
                return true;
            }
            return this.type == operationInfo.type && this.value == operationInfo.value;
        }

        /**
         * Types without a meaningful value print only their localized name; the others append the
         * value, for example the MULTIPLY name followed by 2.0.
         */
        @Override
        public String toString(){
            if ((type == OperationType.MISSING) || (type == OperationType.IGNORE_TIMESERIES)||(type == OperationType.TIMESERIES)) return type.getLocalizedName();
            return type.getLocalizedName() + " " + value;
        }
    }

    /**
     * Set in run from the dialog; every wrapper method below dereferences it, so the chart must
     * not query the options before run has set it.
     */
    private ChartOptions standardChartOptions = null;

    /**
     * Delegates every chart setting to the standard options except markers, marker colour and
     * paint scale.
     */
    private final  ChartOptions chartOptions = new ChartOptions() {
        @Override
        public Color getAreaColor(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getAreaColor(timeSeriesArray);
        }

        @Override
        public String getAreaLineStyle(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getAreaLineStyle(timeSeriesArray);
        }

        @Override
        public Object getAreaKey(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getAreaKey(timeSeriesArray);
        }

        @Override
        public String getAxisCaption(Object o) {
            return standardChartOptions.getAxisCaption(o);
        }

        @Override
        public double getAxisLowerMargin(Object o) {
            return standardChartOptions.getAxisLowerMargin(o);
        }

        @Override
        public double getAxisScaleUnit(Object o) {
            return standardChartOptions.getAxisScaleUnit(o);
        }

        @Override
        public NumberFormat getAxisTickNumberFormat(Object o) {
            return standardChartOptions.getAxisTickNumberFormat(o);
        }

        @Override
        public Font getAxisTickLabelFont(Object o) {
            return standardChartOptions.getAxisTickLabelFont(o);
        }

        @Override
        public double getAxisTickUnit(Object o) {
            return standardChartOptions.getAxisTickUnit(o);
        }

        @Override
        public double[] getAxisTickValues(Object o) {
            return standardChartOptions.getAxisTickValues(o);
        }

        @Override
        public int getAxisTicksNumber(Object o) {
            return standardChartOptions.getAxisTicksNumber(o);
        }

        @Override
        public double getAxisUpperMargin(Object o) {
            return standardChartOptions.getAxisUpperMargin(o);
        }

        @Override
        public Color getDomainMarkerColor(Object o) {
            return standardChartOptions.getDomainMarkerColor(o);
        }

        @Override
        public String getDomainMarkerLabel(Object o) {
            return standardChartOptions.getDomainMarkerLabel(o);
        }

        @Override
        public String getDomainMarkerLineStyle(Object o) {
            return standardChartOptions.getDomainMarkerLineStyle(o);
        }

        @Override
        public String getDomainMarkerTooltipText(Object o) {
            return standardChartOptions.getDomainMarkerTooltipText(o);
        }

        @Override
        public Object getLeftAxisKey(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getLeftAxisKey(timeSeriesArray);
        }

        @Override
        public Object getPlotKey(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getPlotKey(timeSeriesArray);
        }

        @Override
        public int getPrecision(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getPrecision(timeSeriesArray);
        }

        @Override
        public Color getPreferredSeriesColor(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getPreferredSeriesColor(timeSeriesArray);
        }

        @Override
        public Object getRightAxisKey(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getRightAxisKey(timeSeriesArray);
        }

        @Override
        public Branch getSeriesBranch(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesBranch(timeSeriesArray);
        }

        @Override
        public String getSeriesCaption(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesCaption(timeSeriesArray);
        }

        @Override
        public String getSeriesToolTip(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesToolTip(timeSeriesArray);
        }

        @Override
        public Color getSeriesColor(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesColor(timeSeriesArray);
        }

        @Override
        public boolean getSeriesIsStep(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesIsStep(timeSeriesArray);
        }

        @Override
        public String getSeriesLineStyle(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesLineStyle(timeSeriesArray);
        }

        @Override
        public double getSeriesLineWidth(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesLineWidth(timeSeriesArray);
        }

        @Override
        public int getLineWidthScaleFactor(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getLineWidthScaleFactor(timeSeriesArray);
        }

        @Override
        public Object getSeriesObject(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesObject(timeSeriesArray);
        }

        @Override
        public double getSeriesMax(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesMax(timeSeriesArray);
        }

        @Override
        public double getSeriesMin(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesMin(timeSeriesArray);
        }

        @Override
        public Shape getSeriesShape(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesShape(timeSeriesArray);
        }

        @Override
        public ThresholdValueSet getSeriesThresholds(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getSeriesThresholds(timeSeriesArray);
        }

        @Override
        public boolean isThresholdVisible(Object o) {
            return standardChartOptions.isThresholdVisible(o);
        }

        @Override
        public Color getThresholdColor(Object o) {
            return standardChartOptions.getThresholdColor(o);
        }

        @Override
        public String getThresholdLabelAlignment(Object o) {
            return standardChartOptions.getThresholdLabelAlignment(o);
        }

        @Override
        public boolean getThresholdLabelIncludesValue(Object o) {
            return standardChartOptions.getThresholdLabelIncludesValue(o);
        }

        @Override
        public String getThresholdLineStyle(Object o) {
            return standardChartOptions.getThresholdLineStyle(o);
        }

        @Override
        public Boolean getOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getOverrulingGlobalDatum(timeSeriesArray);
        }

        @Override
        public boolean isSeriesAnnotated(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.isSeriesAnnotated(timeSeriesArray);
        }

        @Override
        public boolean isSeriesStatistic(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.isSeriesStatistic(timeSeriesArray);
        }

        @Override
        public boolean isSeriesValueAxisInverted(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.isSeriesValueAxisInverted(timeSeriesArray);
        }

        @Override
        public Object getLegendItemKey(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getLegendItemKey(timeSeriesArray);
        }

        @Override
        public boolean isForecastTimeMarkerVisible(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.isForecastTimeMarkerVisible(timeSeriesArray);
        }

        @Override
        public boolean isStackPlot(Object o) {
            return standardChartOptions.isStackPlot(o);
        }

        @Override
        public boolean isColorMapBarsPlot(Object o){
            return standardChartOptions.isColorMapBarsPlot(o);
        }

        @Override
        public boolean isClusteredPlot(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.isClusteredPlot(timeSeriesArray);
        }

        @Override
        public boolean isVerticalAxisAutoRange(Object o) {
            return standardChartOptions.isVerticalAxisAutoRange(o);
        }

        @Override
        public int getPlotWeight(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getPlotWeight(timeSeriesArray);
        }

        @Override
        public double getPlotSeparatorWeight(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getPlotSeparatorWeight(timeSeriesArray);
        }

        @Override
        public int getDateTickMarkPosition(TimeUnit timeUnit) {
            return standardChartOptions.getDateTickMarkPosition(timeUnit);
        }

        @Override
        public long getMaxTimeSpanMillis(TimeSeriesArray timeSeriesArray) {
            return standardChartOptions.getMaxTimeSpanMillis(timeSeriesArray);
        }

        // Marker, marker colour and paint scale return null here instead of delegating.
        @Override
        public ParameterDisplayMarker getMarker(TimeSeriesArray timeSeriesArray) {
            return null;
        }

        @Override
        public Color getMarkerColor(TimeSeriesArray timeSeriesArray) {
            return null;
        }

        @Override
        public PaintScale getPaintScale(Object o) {
            return null;
        }

    };
}
