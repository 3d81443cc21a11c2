/*
 * Abstract Swing panel that time series modifier editors extend. It stores the modifier type given
 * to setEditorType and returns it from getEditorType. Every other behaviour comes from subclasses:
 * building the panel in run, reporting edits and results, and taking the modifier and the
 * original, default and reference series. setEditorType must be called before anything reads the
 * type.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Editor panel of one time series modifier type. The editor type, the modifier and the time series
 * are set first; run() then builds the panel, and getEditorResult() gives the edited modifiers.
 */
public abstract class TimeSeriesEditor extends JPanel {

    private ModifierType editorType = null;

    /**
     * Rejects null, so once a type is set it can be replaced but never cleared back to null.
     */
    public void setEditorType(ModifierType editorType) {
        if (editorType == null) {
            throw new IllegalArgumentException("editorType == null");
        }
        this.editorType = editorType;
    }

    /**
     * Throws rather than returning null, so a subclass that reads the type before setEditorType
     * fails at once.
     */
    public ModifierType getEditorType() {
        if (editorType == null) {
            throw new IllegalStateException("ModifiersEditor not initialized properly yet. Use first method setEditorType ! ");
        }
        return editorType;
    }

    public abstract void run();

    public abstract boolean isEdited();

    public abstract EditorResults getEditorResult();

    public abstract void setModifier(DisplayTimeSeriesModifier modifier);

    public abstract void setOriginalTimeSeriesArrays(TimeSeriesArrays originalTimeSeriesArrays, TimeSeriesArrays readonlyTimeSeriesArrays);

    public abstract void updateOriginalTimeSeriesArrays(TimeSeriesArrays originalTimeSeriesArrays, TimeSeriesArrays readonlyTimeSeriesArrays);

    public abstract void setDefaultValueTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays);

    public abstract void setReferenceTimeSeriesArrays(TimeSeriesArrays referenceTimeSeriesArrays);
}
