package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider;

/**
 * An editor that needs the time series of a longer period than the modifier's.
 */
public interface ViewPeriodTimeSpanExtensionProvider {

    /**
     * Milliseconds by which the view period of the editor's time series is extended.
     */
    long extendViewPeriod();
}
