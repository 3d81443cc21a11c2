/*
 * Holds flags for what the explorer's status bar and map show, all on by default, and overwrites
 * them from parsed configuration objects. ExplorerOptionsComplexType sets every flag except
 * mapLabels. StatusBarComplexType sets the six status-bar flags, and GeoMapComplexType sets the
 * label, scale bar and north arrow flags. applyExplorerOptions uses the last two for whichever
 * sections are present. Those two touch separate fields, so their order does not change the
 * result.
 */
package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerOptionsComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.StatusBarComplexType;

public class ExplorerOptions {
    public boolean scaleBar = true;
    public boolean northArrow = true;
    public boolean mapLabels = true;
    public boolean timeGMT = true;
    public boolean timeCurrent = true;
    public boolean timeLastRefresh = true;
    public boolean statusOfSystem = true;
    public boolean mouseCoordinates = true;
    public boolean userName = true;
    /**
     * Starts as the construction time and can be replaced through setCurrentSystemTime.
     */
    public long currentSystemTime = System.currentTimeMillis();

    /**
     * Sets all flags except mapLabels, and throws on null like the other apply methods.
     */
    public void applyStatusBarOptions(final ExplorerOptionsComplexType options) {
        if (options == null) {
            throw new IllegalArgumentException("options == null");
        }

        scaleBar = options.getScaleBar();
        northArrow = options.getNorthArrow();
        timeGMT = options.getTimeGMT();
        timeCurrent = options.getTimeCurrent();
        timeLastRefresh = options.getTimeLastRefresh();
        statusOfSystem = options.getStatusOfSystem();
        mouseCoordinates = options.getMouseCoordinates();
        userName = options.getUserName();
    }

    public void applyStatusBarOptions(final StatusBarComplexType options) {
        if (options == null) {
            throw new IllegalArgumentException("options == null");
        }

        timeGMT = options.getTimeGMT();
        timeCurrent = options.getTimeCurrent();
        timeLastRefresh = options.getTimeLastRefresh();
        statusOfSystem = options.getStatusOfSystem();
        mouseCoordinates = options.getMouseCoordinates();
        userName = options.getUserName();
    }

    public void applyMapOptions(final GeoMapComplexType options) {
        if (options == null) {
            throw new IllegalArgumentException("options == null");
        }

        mapLabels = options.getLabelsVisible();
        // Visible only if the choice exists, its flag is present and the flag is true. A missing
        // choice therefore switches the scale bar off and does not keep the earlier value.
        scaleBar = options.getScaleBarChoice() != null && options.getScaleBarChoice().hasScaleBarVisible() && options.getScaleBarChoice().getScaleBarVisible();
        northArrow = options.getNorthArrowChoice() != null && options.getNorthArrowChoice().hasNorthArrowVisible() && options.getNorthArrowChoice().getNorthArrowVisible();
    }

    public void applyExplorerOptions(final ExplorerComplexType options){
        if (options == null) {
            throw new IllegalArgumentException("options == null");
        }

        // A section that is absent leaves the fields it covers unchanged.
        final StatusBarComplexType statusBarConfig = options.getStatusBarConfig();
        if (statusBarConfig != null){
            applyStatusBarOptions(statusBarConfig);
        }

        final GeoMapComplexType mapConfig = options.getMap();
        if (mapConfig != null){
            applyMapOptions(mapConfig);
        }
    }

    public void setCurrentSystemTime(final long currentSystemTime) {
        this.currentSystemTime = currentSystemTime;
    }
}
