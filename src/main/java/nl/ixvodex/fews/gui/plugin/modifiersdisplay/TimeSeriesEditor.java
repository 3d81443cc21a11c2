/*
 * Base Swing panel for modifier editors that stores a root pane, an editor type and a display
 * context, leaving running, modifier exchange and the original chart arrays to subclasses.
 * setEditorType must be called before getEditorType, which otherwise throws IllegalStateException.
 * The type and context setters reject null, while getContext returns null until setContext is
 * called.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import javax.swing.JPanel;
import javax.swing.JRootPane;

import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Abstract class for an editor
 */

public abstract class TimeSeriesEditor extends JPanel implements  ModifiersEditor {

    private JRootPane rootPane = null;
    private ModifierEditorType editorType = null;
    private ModifiersDisplayContext context = null;

    public void setRootPane(JRootPane rootPane) {
        this.rootPane = rootPane;
    }

    /**
     * Overrides the JComponent lookup and returns only the pane set here, null before setRootPane
     * is called.
     */
    public JRootPane getRootPane() {
        return rootPane;
    }

    public void setEditorType(ModifierEditorType editorType) {
        if ( editorType == null ) {
            throw new IllegalArgumentException( "editorType == null" );
        }
        this.editorType = editorType;
    }


    public ModifierEditorType getEditorType() {
	    if ( this.editorType == null ) {
		    throw new IllegalStateException( "ModifiersEditor not initialized properly yet. Use first method setEditorType ! ");
	    }
        return editorType;
    }

    public void setContext(ModifiersDisplayContext context) {
        if (context  == null)  {
            throw new IllegalArgumentException( "context  == null");
        }
        this.context = context;
    }


    public ModifiersDisplayContext getContext() {
        return context;
    }

    public abstract void run();

    public abstract void setModifier(DisplayTimeSeriesModifier modifier);

    public abstract DisplayTimeSeriesModifier getModifier();

    /**
     * Sets the original time series arrays from the chart.
     * @param originalTimeSeriesArrays
     */
    public abstract void setOriginalTimeSeriesArrays(TimeSeriesArrays[] originalTimeSeriesArrays);

    /**
     * Updates the original time series arrays to be plotted.
     * @param originalTimeSeriesArrays
     */
    public abstract void updateOriginalTimeSeriesArrays(TimeSeriesArrays[] originalTimeSeriesArrays);

}
