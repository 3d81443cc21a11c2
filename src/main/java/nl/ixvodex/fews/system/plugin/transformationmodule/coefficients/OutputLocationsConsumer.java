/*
 * Declares a single callback through which an implementing object receives an array of output
 * locations.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import nl.ixvodex.fews.system.data.config.region.Location;

public interface OutputLocationsConsumer
{

    /**
     * Sets the output locations.
     */
    void setOutputLocations( Location[] outputLocations );
}
