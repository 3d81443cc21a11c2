/*
 * A pass-through editor for spatial copy modifiers. setModifier stores the display modifier, and
 * getEditorResult returns that modifier's existing time series modifiers and sets, unchanged,
 * under the same editor type. The array setters and run do nothing, and isEdited always reports
 * false. The static SUMMARY formats a SpatialCopyModifier's own summary with a shared date format.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries;

import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.system.data.config.region.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.timeseries.SpatialCopyModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

public class SpatialCopyModifierEditorPanel extends TimeSeriesEditor {
    public static final DisplayTimeSeriesModifierSummary SUMMARY = SpatialCopyModifierEditorPanel::getSummary;
    /**
     * Built once when the class loads, using the default time zone and locale at that moment, so
     * later changes to those defaults do not reach it.
     */
    private static final FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), Locale.getDefault(), null);
    /**
     * Null until setModifier; getEditorResult dereferences it.
     */
    private DisplayTimeSeriesModifier displayModifier = null;

    private static String getSummary(final TimeSeriesModifier modifier, final ModifierType modifierType) {
        // The assert runs only when assertions are enabled; otherwise a wrong type fails at the
        // cast with a ClassCastException.
        assert modifier instanceof SpatialCopyModifier;
        return ((SpatialCopyModifier) modifier).getSummary(format);
    }
    @Override
    public void setModifier(final DisplayTimeSeriesModifier modifier) {
        displayModifier = modifier;
    }

    @Override
    public void setOriginalTimeSeriesArrays(final TimeSeriesArrays originalTimeSeriesArrays, final TimeSeriesArrays modifiedTimeSeriesArrays) {

    }

    @Override
    public void updateOriginalTimeSeriesArrays(final TimeSeriesArrays originalTimeSeriesArrays, final TimeSeriesArrays modifiedTimeSeriesArrays) {

    }

    @Override
    public void setDefaultValueTimeSeriesArrays(final TimeSeriesArrays defaultValueTimeSeriesArrays) {

    }

    @Override
    public void setReferenceTimeSeriesArrays(final TimeSeriesArrays referenceTimeSeriesArrays) {

    }

    @Override
    public boolean isEdited() {
        // Nothing here can be changed, so callers always see this editor as unedited.
        return false;
    }

    @Override
    public EditorResults getEditorResult() {
        final TimeSeriesEditorResults result = new TimeSeriesEditorResults(displayModifier.getModifierEditorType());
        // The existing modifiers and sets are handed back as they are rather than rebuilt.
        result.addResult(displayModifier.getTimeSeriesModifiers(), displayModifier.getTimeSeriesSets());
        return result;
    }

    @Override
    public void run() {

    }
}
