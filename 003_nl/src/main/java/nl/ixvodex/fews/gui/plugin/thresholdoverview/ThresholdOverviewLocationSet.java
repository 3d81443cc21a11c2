/*
 * Keeps an ordered group of locations with its own id, name, crossing row data and cell colours.
 * Locations are stored in an insertion-ordered map keyed by location id, with an array copy that
 * addLocation rebuilds on every call so get(index) can index positionally.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.util.Collection;
import java.util.LinkedHashMap;

import nl.ixvodex.util.Clasz;

public class ThresholdOverviewLocationSet {

	private String id = "";
	private String name = "";
    private LinkedHashMap<String, ThresholdOverviewLocation> locationsMap = new LinkedHashMap<String, ThresholdOverviewLocation>(0);
	private ThresholdOverviewLocation[] locationsArray = ThresholdOverviewLocation.clasz.emptyArray();
	private ThresholdOverviewTabRowData crossing = null;
	private Color[] cellColors = Clasz.colors.emptyArray();

	public ThresholdOverviewLocationSet(String id, String name) {
		this.id = id;
		this.name = name;
    }

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the live map, not a copy; adding or removing entries through it skips the array
	 * rebuild, so size() and get(index) can then disagree.
	 */
	public LinkedHashMap<String, ThresholdOverviewLocation> getLocations() {
		return this.locationsMap;
	}

	public int size() {
		return locationsMap.size();
	}

    /**
     * Throws ArrayIndexOutOfBoundsException unless 0 <= index < the number of locations added.
     */
    public ThresholdOverviewLocation get(int index) {
		return locationsArray[index];
	}

	/**
	 * A duplicate id replaces the old location but keeps its original position, because
	 * LinkedHashMap keeps order on re-insert. For example, adding A, B and then a new A gives
	 * [newA, B].
	 */
	public void addLocation(ThresholdOverviewLocation location) {
		locationsMap.put(location.getId(), location);
		Collection values = locationsMap.values();
	    locationsArray = (ThresholdOverviewLocation[])values.toArray(new ThresholdOverviewLocation[values.size()]);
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
