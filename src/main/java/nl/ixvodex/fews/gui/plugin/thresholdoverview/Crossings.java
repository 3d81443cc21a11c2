/*
 * Wraps a non-empty list of Crossing objects and returns them either as an array or as the single
 * crossing with the highest threshold value.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.ArrayList;

public class Crossings {

	private final ArrayList<Crossing> crossingsList;

	public Crossings(ArrayList<Crossing> crossingsList) {
		// Both a null list and an empty list are rejected, so the list always has at least one
		// crossing.
		if (crossingsList == null || crossingsList.isEmpty()) {
			throw new IllegalArgumentException("Crossings: crossingsList is empty."); 
		}
		
		this.crossingsList = crossingsList;
	}

	/**
	 * Returns the crossing with the highest value.
	 */
	@Deprecated
	public Crossing getCrossingWithHighestValue() {
		Crossing crossing = null;
		
		// Starting at negative infinity lets the first non-NaN value win; ties keep the earlier
		// crossing, and if every value is NaN the comparison never succeeds and null is returned.
		float maxValue = Float.NEGATIVE_INFINITY;
		for (Crossing currentCrossing : crossingsList) {
			
			if ( currentCrossing.getValue() > maxValue ) {
				crossing = currentCrossing;
				maxValue = currentCrossing.getValue();
			}
			
		}
		
		return crossing;
	}

	public Crossing[] getCrossings() {
		// Each call creates a new array, but the Crossing objects in it are the same instances as
		// in the list.
		return crossingsList.toArray(new Crossing[crossingsList.size()]);
	}

}
