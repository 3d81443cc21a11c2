package nl.ixvodex.fews.gui.explorer;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;

import com.bbn.openmap.omGraphics.OMRect;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.function.BooleanSupplier;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.IniFile;

/**
 * Started through run with the shared environment and a parameter string; isAlive and toFront act
 * on an already started plugin. The default members are what a dashboard (DashboardPanel) asks of
 * the plugins in its frames: a plugin without a time, map extent or toolbars of its own keeps them.
 */
public interface FewsExplorerPlugin extends Disposable {
    /** The settings subject each plugin was given by setUserSettings. */
    Map<FewsExplorerPlugin, String> USER_SETTINGS_SUBJECTS = Collections.synchronizedMap(new WeakHashMap<>());

    public void run(FewsEnvironment environment, String parameters);
    public boolean isAlive();
    public void toFront();

    /** The subject of iniFile that holds this plugin's settings in a dashboard. */
    default void setUserSettings(IniFile iniFile, String subject) {
        USER_SETTINGS_SUBJECTS.put(this, subject);
    }

    default String getUserSettingsSubject() {
        return USER_SETTINGS_SUBJECTS.get(this);
    }

    /** Long.MIN_VALUE: the plugin has no time to share. */
    default long getTime() {
        return Long.MIN_VALUE;
    }

    default void setTime(long time) {
    }

    /** null: the plugin shows no map. */
    default OMRect getMapExtent() {
        return null;
    }

    default void setMapExtent(OMRect extent) {
    }

    default void setMapExtentChangedListener(Consumer<FewsExplorerPlugin, RuntimeException> listener) {
    }

    default void setTimeChangedListener(Consumer<FewsExplorerPlugin, RuntimeException> listener) {
    }

    default void setDisplayedHeadersChangedListener(Consumer<FewsTimeSeriesHeaders, RuntimeException> listener) {
    }

    default void setDashboardPanelsPaintFinishedSupplier(BooleanSupplier<RuntimeException> supplier) {
    }

    default boolean isPaintFinished() {
        return true;
    }

    /** The plugin's top toolbar, taken out of the plugin so a dashboard can show it; null when it has none. */
    default JComponent detachTopToolbar() {
        return null;
    }

    default JComponent detachBottomToolbar() {
        return null;
    }
}
