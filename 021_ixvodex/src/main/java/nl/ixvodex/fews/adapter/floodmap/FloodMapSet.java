/*
 * Wraps one configured flood map set that holds exactly one kind of content: a longitudinal
 * profile set, a flood extent map set, or an array of DEM map sets. createFromCastor picks the
 * kind from the Castor type. Each public constructor chains to the private one, which nulls the
 * other fields, and then sets its single component, rejecting null. Exactly one getter therefore
 * returns non-null.
 */
package nl.ixvodex.fews.adapter.floodmap;

import nl.ixvodex.fews.castor.FloodDemMapComplexType;
import nl.ixvodex.fews.castor.FloodExtentMapComplexType;
import nl.ixvodex.fews.castor.FloodMapSetComplexType;
import nl.ixvodex.fews.castor.LongitudinalProfileComplexType;

public class FloodMapSet {
/**
 * This class represents a floodmap set
 */
	public final static String CONTOUR      = "contour";
	public final static String PERTIME      = "pertime";
    public final static String MAXIMUMEXTENT= "maximumextent";
    // contains either extent map, or timeseries map    
	private FloodExtentMapSet floodExtentMapSet;
	/**
	 * An empty Castor array gives an empty, non-null array here.
	 */
	private FloodDemMapSet floodDemMapSet[];
	private LongitudinalProfileSet longitudinalProfileSet= null;
    /**
	 * Create a FloodMap set from castor config. An object can have dem files
     * a extent map or longitudinal profile data.
	 *
	 * @param castor pattern

	 */
public static FloodMapSet createFromCastor(FloodMapSetComplexType castor) {
	LongitudinalProfileComplexType longitudinalProfileComplexType = castor.getLongitudinalProfile();
	if (longitudinalProfileComplexType!=null){
		LongitudinalProfileSet longitudinalProfileSet = LongitudinalProfileSet.createFromCastor(longitudinalProfileComplexType);
		return new FloodMapSet(longitudinalProfileSet);
	}
	FloodExtentMapComplexType floodExtentMapComplexType = castor.getFloodExtentMap();
	if (floodExtentMapComplexType !=null){
		FloodExtentMapSet floodExtentMapSet = FloodExtentMapSet.createFromCastor(floodExtentMapComplexType);
		return new FloodMapSet(floodExtentMapSet);
	}
	

	FloodDemMapComplexType floodDemMapComplexType[] = castor.getFloodMap();
	if (floodDemMapComplexType!=null){
		//create a FloodDemMapSet array
		FloodDemMapSet floodDemMapSet[] = new FloodDemMapSet[floodDemMapComplexType.length];
		for (int i = 0; i < floodDemMapComplexType.length; i++) {
			floodDemMapSet[i]=FloodDemMapSet.createFromCastor(floodDemMapComplexType[i]);
	}
		return new FloodMapSet(floodDemMapSet);
	}


	// Reached only when none of the three kinds is present.
	throw new IllegalArgumentException("castor Object is not valid");
	
}

/*
* private, clears the extent map and dem maps
*/

private FloodMapSet() {
	// longitudinalProfileSet is already null from its field initializer, so all three fields start
	// null.
	floodExtentMapSet = null;
	floodDemMapSet = null;
	
}

public FloodMapSet(FloodExtentMapSet floodExtentMapSet){
	this();
	if (floodExtentMapSet == null)
		throw new IllegalArgumentException("FloodExtentMapSet = null");
	this.floodExtentMapSet= floodExtentMapSet;
}

public FloodMapSet(LongitudinalProfileSet longitudinalProfile){
	this();
	if (longitudinalProfile == null)
		throw new IllegalArgumentException("LongitudinalProfileSet = null");
	this.longitudinalProfileSet= longitudinalProfile;

}

public FloodMapSet(FloodDemMapSet[] floodDemMapSet){
	this();
	if (floodDemMapSet == null)
		throw new IllegalArgumentException("FloodDemMapSet = null");
	this.floodDemMapSet= floodDemMapSet;
}

public LongitudinalProfileSet getLongitudinalProfile(){
 return longitudinalProfileSet;
}

public FloodExtentMapSet getFloodExtentMap(){
	 return floodExtentMapSet;
}

public FloodDemMapSet[] getFloodDemMap(){
	 return floodDemMapSet;
}


}
