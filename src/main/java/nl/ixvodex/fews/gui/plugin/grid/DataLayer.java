/*
 * Holds the settings for one layer of a grid plot. Each layer has up to four time series set
 * selections (scalar value, direction, u component and v component), the grid arrays read for
 * them, and the settings for drawing arrows. The two static helpers merge these across a list of
 * layers. Both the value-grid merge and getValueType prefer the scalar value data and fall back to
 * the u component when it is absent, so a layer needs at least one of the two for those paths.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.GridPlotArrowSymbolEnumStringType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class DataLayer {
    private TimeSeriesSets timeSeriesSets = null;
    private TimeSeriesSets directionTimeSeriesSets = null;
    private TimeSeriesSets uTimeSeriesSets = null;
    private TimeSeriesSets vTimeSeriesSets = null;
    private TimeSeriesArrays timeSeriesGridArrays = null;
    private TimeSeriesArrays directionGridArrays = null;
    private TimeSeriesArrays uGridArrays = null;
    private TimeSeriesArrays vGridArrays = null;
    /**
     * A null value leaves the arrow colour unset for this layer.
     */
    private Color arrowColor = null;
    private GridPlotArrowSymbolEnumStringType arrowSymbol = null;
    /**
     * Defaults to true, so arrows are flipped unless the configuration turns this off.
     */
    private boolean flipArrow = true;
    /**
     * Defaults to true; setArrowOverlap and the minimum pixel distance below are separate settings
     * with their own defaults.
     */
    private boolean multipleArrowsPerValue = true;
    private boolean arrowOverlap = false;
    /**
     * Zero by default, which places no minimum spacing requirement between the cell centres that
     * get arrows.
     */
    private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0;

    /**
     * Merges the value grids of all layers into one TimeSeriesArrays, taking layers in list order;
     * returns null when the list is empty or no layer has scalar or u grid arrays.
     */
    public static TimeSeriesArrays getAllNonNullValueGridArrays(ArrayList<DataLayer> dataLayerList) {
        TimeSeriesArrays outputTimeSeriesArrays = null;
        for (DataLayer dataLayer : dataLayerList) {
            // Scalar grid arrays win; only when they are null are the u-component arrays used, so
            // a vector layer contributes its u grids and never its v or direction grids.
            TimeSeriesArrays timeSeriesArrays = dataLayer.getTimeSeriesGridArrays() != null ? dataLayer.getTimeSeriesGridArrays() : dataLayer.getUGridArrays();
            if (timeSeriesArrays != null) {
                if (outputTimeSeriesArrays == null) {
                    // The first non-null arrays seed a newly constructed container, so the addAll
                    // calls for later layers extend that container rather than the first layer's
                    // own TimeSeriesArrays object.
                    outputTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.toArray());
                } else {
                    outputTimeSeriesArrays.addAll(timeSeriesArrays);
                }
            }
        }
        return outputTimeSeriesArrays;
    }

    /**
     * Collects every non-null selection, taking layers in list order and, within each layer, the
     * order scalar, direction, u, v. For example, a scalar layer followed by a u/v layer gives
     * three entries: scalar, u, v. A new TimeSeriesSets is always returned, built from a
     * zero-length array when nothing is set.
     */
    public static TimeSeriesSets getAllNonNullTimeSeriesSets(ArrayList<DataLayer> dataLayerList) {
        ArrayList<TimeSeriesSets> timeSeriesSetsList = new ArrayList<>();
        for (DataLayer dataLayer : dataLayerList) {
            if (dataLayer.getTimeSeriesSets() != null) {
                timeSeriesSetsList.add(dataLayer.getTimeSeriesSets());
            }
            if (dataLayer.getDirectionTimeSeriesSets() != null) {
                timeSeriesSetsList.add(dataLayer.getDirectionTimeSeriesSets());
            }
            if (dataLayer.getUTimeSeriesSets() != null) {
                timeSeriesSetsList.add(dataLayer.getUTimeSeriesSets());
            }
            if (dataLayer.getVTimeSeriesSets() != null) {
                timeSeriesSetsList.add(dataLayer.getVTimeSeriesSets());
            }

        }
        // The sized array lets toArray fill it directly instead of allocating another.
        TimeSeriesSets[] timeSeriesSetsArray = timeSeriesSetsList.toArray(new TimeSeriesSets[timeSeriesSetsList.size()]);
        return new TimeSeriesSets(timeSeriesSetsArray);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    public void setTimeSeriesSets(TimeSeriesSets timeSeriesSets) {
        this.timeSeriesSets = timeSeriesSets;
    }

    public TimeSeriesSets getDirectionTimeSeriesSets() {
        return directionTimeSeriesSets;
    }

    public void setDirectionTimeSeriesSets(TimeSeriesSets directionTimeSeriesSets) {
        this.directionTimeSeriesSets = directionTimeSeriesSets;
    }

    public TimeSeriesSets getUTimeSeriesSets() {
        return uTimeSeriesSets;
    }

    public void setUTimeSeriesSets(TimeSeriesSets uTimeSeriesSets) {
        this.uTimeSeriesSets = uTimeSeriesSets;
    }

    public TimeSeriesSets getVTimeSeriesSets() {
        return vTimeSeriesSets;
    }

    public void setVTimeSeriesSets(TimeSeriesSets vTimeSeriesSets) {
        this.vTimeSeriesSets = vTimeSeriesSets;
    }

    public TimeSeriesArrays getTimeSeriesGridArrays() {
        return timeSeriesGridArrays;
    }

    public void setTimeSeriesGridArrays(TimeSeriesArrays timeSeriesGridArrays) {
        this.timeSeriesGridArrays = timeSeriesGridArrays;
    }

    public TimeSeriesArrays getDirectionGridArrays() {
        return directionGridArrays;
    }

    public void setDirectionGridArrays(TimeSeriesArrays directionGridArrays) {
        this.directionGridArrays = directionGridArrays;
    }

    public TimeSeriesArrays getUGridArrays() {
        return uGridArrays;
    }

    public void setUGridArrays(TimeSeriesArrays uGridArrays) {
        this.uGridArrays = uGridArrays;
    }

    public TimeSeriesArrays getVGridArrays() {
        return vGridArrays;
    }

    public void setVGridArrays(TimeSeriesArrays vGridArrays) {
        this.vGridArrays = vGridArrays;
    }

    public Color getArrowColor() {
        return arrowColor;
    }

    public void setArrowColor(Color arrowColor) {
        this.arrowColor = arrowColor;
    }

    public boolean isFlipArrow() {
        return flipArrow;
    }

    public void setFlipArrow(boolean flipArrow) {
        this.flipArrow = flipArrow;
    }

    public void setArrowSymbol(GridPlotArrowSymbolEnumStringType arrowSymbol) {
        this.arrowSymbol = arrowSymbol;
    }

    public void setMultipleArrowsPerValue(boolean multipleArrowsPerValue) {
        this.multipleArrowsPerValue = multipleArrowsPerValue;
    }

    public void setArrowOverlap(boolean arrowOverlap) {
        this.arrowOverlap = arrowOverlap;
    }

    public GridPlotArrowSymbolEnumStringType getArrowSymbol() {
        return arrowSymbol;
    }

    public boolean isMultipleArrowsPerValue() {
        return multipleArrowsPerValue;
    }

    public boolean isArrowOverlap() {
        return arrowOverlap;
    }

    public int getArrowMinimumPixelDistanceBetweenTwoCellCenters() {
        return arrowMinimumPixelDistanceBetweenTwoCellCenters;
    }

    public void setArrowMinimumPixelDistanceBetweenTwoCellCenters(int arrowMinimumPixelDistanceBetweenTwoCellCenters) {
        this.arrowMinimumPixelDistanceBetweenTwoCellCenters = arrowMinimumPixelDistanceBetweenTwoCellCenters;
    }

    /**
     * Reports the value type of the scalar selection when it is set, otherwise the u-component
     * selection's type; the direction and v selections are never consulted.
     */
    public TimeSeriesValueType getValueType() {
        if (timeSeriesSets != null) {
            return timeSeriesSets.getValueType();
        } else {
            return uTimeSeriesSets.getValueType();
        }
    }
}
