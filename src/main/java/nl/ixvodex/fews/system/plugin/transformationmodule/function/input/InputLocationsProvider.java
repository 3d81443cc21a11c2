package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

import nl.ixvodex.fews.system.data.config.region.Location;

/**
 * Interface used to define alternative locations for input data.
 * Only works in combination when both inputDataSelectionRegionVariable and outputDataSelectionRegionVariable are used.
 * Requires the implementation to define a countAttributeLink for regionAttributeId and alternativeInputLocationAttributeId
 *
 */

public interface InputLocationsProvider {

    /**
     * Return list of location id's in a certain order to be used to select the input data.
     * Default behaviour is to use the location as provided by the outputDataSelectionRegionVariable,
     * this is used when null or empty is returned.
     * Return a different location id and define a countAttributeLink between the two location cells.
     * Note that it is possible to provide multiple input location id's (alternative locations) to select input data.
     *
     * @param location the location as provided by the outputDataSelectionRegionVariable.
     * @return the location id's that need to be used to select the input data
     */
    String[] getInputLocationIds(Location location);

}
