/*
 * Wraps a flood map configuration built from a castor binding object: a longitudinal profile set,
 * a flood extent map set, or an array of DEM map sets. Each public constructor sets exactly one of
 * these and leaves the other two null. Callers can tell the kind apart by which getter returns
 * non-null.
 */
package nl.ixvodex.fews.adapter.floodmap;

import nl.ixvodex.fews.castor.FloodDemMapComplexType;
import nl.ixvodex.fews.castor.FloodExtentMapComplexType;
import nl.ixvodex.fews.castor.FloodMapSetComplexType;
import nl.ixvodex.fews.castor.LongitudinalProfileComplexType;

public class FloodMapSet {
	public final static String CONTOUR = "contour";
	public final static String PERTIME = "pertime";
	public final static String MAXIMUMEXTENT = "maximumextent";

	private FloodExtentMapSet floodExtentMapSet = null;
	private FloodDemMapSet[] floodDemMapSet = null;
	private LongitudinalProfileSet longitudinalProfileSet = null;

	/**
	 * Tried in fixed order: longitudinal profile, then flood extent map, then DEM maps. If the
	 * castor object holds several, only the first found is used. A non-null DEM array of length 0
	 * still gives a set with an empty array. Throws IllegalArgumentException when none is present.
	 */
	public static FloodMapSet createFromCastor(FloodMapSetComplexType castorFloodMapSet) {
		{
			LongitudinalProfileComplexType castorLongitudinalProfile = castorFloodMapSet.getLongitudinalProfile();
			if (castorLongitudinalProfile != null) {
				LongitudinalProfileSet fmlps = LongitudinalProfileSet.createFromCastor(castorLongitudinalProfile);
				return new FloodMapSet(fmlps);
			}
		}

		{
			FloodExtentMapComplexType castorFloodExtentMap = castorFloodMapSet.getFloodExtentMap();
			if (castorFloodExtentMap != null) {
				FloodExtentMapSet fems = FloodExtentMapSet.createFromCastor(castorFloodExtentMap);
				return new FloodMapSet(fems);
			}
		}
		{
			FloodDemMapComplexType[] castorFloodDemMaps = castorFloodMapSet.getFloodMap();
			if (castorFloodDemMaps != null) {
				FloodDemMapSet[] fdms = new FloodDemMapSet[castorFloodDemMaps.length];
				for (int i = 0; i < castorFloodDemMaps.length; i++)
					fdms[i] = FloodDemMapSet.createFromCastor(castorFloodDemMaps[i]);
				return new FloodMapSet(fdms);
			}
		}
		throw new IllegalArgumentException("castor Object is not valid");
	}

	private FloodMapSet() {
		floodExtentMapSet = null;
		floodDemMapSet = null;
	}

	public FloodMapSet(FloodExtentMapSet floodExtentMapSet) {
		this();
		if (floodExtentMapSet == null)
			throw new IllegalArgumentException("FloodExtentMapSet = null");

		this.floodExtentMapSet = floodExtentMapSet;
	}

	public FloodMapSet(LongitudinalProfileSet longitudinalProfileSet) {
		this();
		if (longitudinalProfileSet == null)
			throw new IllegalArgumentException("LongitudinalProfileSet = null");

		this.longitudinalProfileSet = longitudinalProfileSet;
	}
	/**
	 * The array is stored as given, so later changes to it by the caller show through
	 * getFloodDemMap.
	 */
	public FloodMapSet(FloodDemMapSet[] floodDemMapSet) {
		this();
		if (floodDemMapSet == null)
			throw new IllegalArgumentException("FloodDemMapSet = null");

		this.floodDemMapSet = floodDemMapSet;
	}

	public LongitudinalProfileSet getLongitudinalProfile() {
		return longitudinalProfileSet;
	}

	public FloodExtentMapSet getFloodExtentMap() {
		return floodExtentMapSet;
	}

	public FloodDemMapSet[] getFloodDemMap() {
		return floodDemMapSet;
	}
}
