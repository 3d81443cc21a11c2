package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.awt.BorderLayout;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Hosts a time series editor of the newer framework (editor.framework.api.TimeSeriesEditor, such as the high/low
 * surge selection editor) in this display: it hands the editor the region's type, the environment, the castor of
 * the type, the modifier, the original series and the series of the type's reference filters, and turns the
 * editor's result (TimeSeriesEditorResults) into this display's modifier.
 */
public class TimeSeriesEditorHost extends TimeSeriesEditor {

    private static final Logger log = Logger.getLogger(TimeSeriesEditorHost.class);

    private final nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor editor;
    private DisplayTimeSeriesModifier modifier = null;
    private TimeSeriesArrays[] originalTimeSeriesArrays = null;

    public TimeSeriesEditorHost(nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor editor) {
        this.editor = editor;
        setLayout(new BorderLayout());
        add(editor, BorderLayout.CENTER);
    }

    /**
     * The region's type of the same id goes to the editor: the newer editors look up their filters with it.
     */
    @Override
    public void setEditorType(ModifierEditorType editorType) {
        super.setEditorType(editorType);
        editor.setEditorType(FewsInstance.getEnvironment().getRegionConfig().getModifierTypes().getModifierType(editorType.getName()));
    }

    @Override
    public void setModifier(DisplayTimeSeriesModifier modifier) {
        this.modifier = modifier;
    }

    @Override
    public void setOriginalTimeSeriesArrays(TimeSeriesArrays[] originalTimeSeriesArrays) {
        this.originalTimeSeriesArrays = originalTimeSeriesArrays;
    }

    @Override
    public void updateOriginalTimeSeriesArrays(TimeSeriesArrays[] originalTimeSeriesArrays) {
        editor.updateOriginalTimeSeriesArrays(originalTimeSeriesArrays[0], originalTimeSeriesArrays[0]);
    }

    @Override
    public void run() {
        FewsEnvironment environment = FewsInstance.getEnvironment();
        ModifierType type = editor.getEditorType();
        ModifierTypes modifierTypes = environment.getRegionConfig().getModifierTypes();
        if (editor instanceof EnvironmentConsumer) {
            ((EnvironmentConsumer) editor).setEnvironment(environment);
        }
        if (editor instanceof ModifierBaseComplexTypeConsumer) {
            ((ModifierBaseComplexTypeConsumer) editor).setModifierBaseComplexType(modifierTypes.getModifierBaseComplexType(type));
        }
        editor.setModifier(new nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier(
            modifier.getDescriptor(), type, modifier.getTimeSeriesModifiers(), modifier.getTimeSeriesSets()));
        editor.setOriginalTimeSeriesArrays(originalTimeSeriesArrays[0], originalTimeSeriesArrays[0]);
        TimeSeriesFilters referenceFilters = modifierTypes.getModifierTypesReferenceTimeSeriesFilters(type);
        if (referenceFilters != null) {
            editor.setReferenceTimeSeriesArrays(readReferenceTimeSeriesArrays(environment, referenceFilters));
        }
        editor.run();
    }

    /**
     * The series of the reference filters in the workflow of the selected segment, over its run period (as the
     * display reads the original series).
     */
    private static TimeSeriesArrays readReferenceTimeSeriesArrays(FewsEnvironment environment, TimeSeriesFilters filters) {
        SegmentNode segmentNode = environment.getSegmentSelection().getSelectedSegment();
        try {
            TimeSeriesSets sets = environment.getDataStore().getConfig().getModuleConfigQuickScanner()
                .getTimeSeriesSets(filters, environment.getRegionConfig(), segmentNode.getWorkflowDescriptor());
            Period period = new Period(segmentNode.getStartRun(), segmentNode.getEndRun());
            return ModifiersCreationUtil.getTimeSeriesArrays(environment.getSystemActivityDescriptor(), environment.getDataStore(),
                environment.getTimeZero(), period.toRelativePeriod(environment.getTimeZero()), sets);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Null when the editor gives no result (not run through, or no series of a unique set).
     */
    @Override
    public DisplayTimeSeriesModifier getModifier() {
        TimeSeriesEditorResults result = (TimeSeriesEditorResults) editor.getEditorResult();
        if (result == null) {
            return null;
        }
        return new DisplayTimeSeriesModifier(modifier.getDescriptor(), result.getTimeSeriesModifiers(), result.getTimeSeriesSets());
    }
}
