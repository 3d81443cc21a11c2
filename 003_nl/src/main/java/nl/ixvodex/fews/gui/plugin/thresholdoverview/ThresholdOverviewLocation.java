/*
 * Holds one location in the threshold overview: a fixed id and name, the row data for its
 * crossing, and the colours of its cells, all with plain setters and getters and initially an
 * empty colour array.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;

import nl.ixvodex.util.Clasz;

public class ThresholdOverviewLocation {

    public static final Clasz<ThresholdOverviewLocation> clasz = Clasz.get(ThresholdOverviewLocation.class);

    private String id = "";
    private String name = "";
    private ThresholdOverviewTabRowData crossing = null;
    private Color[] cellColors = Clasz.colors.emptyArray();

    public ThresholdOverviewLocation(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Only the id is returned, not the name.
     */
    public String toString() {
        return this.id;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setCrossing(ThresholdOverviewTabRowData crossing) {
        this.crossing = crossing;
    }

    public ThresholdOverviewTabRowData getCrossing() {
        return this.crossing;
    }

    public void setCellColors(Color[] cellColors) {
        this.cellColors = cellColors;
    }

    public Color[] getCellColors() {
        return this.cellColors;
    }
}
