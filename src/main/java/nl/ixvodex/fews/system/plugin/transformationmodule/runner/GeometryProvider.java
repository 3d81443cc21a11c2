/*
 * Lets an input adapter expose the grid geometry of its latest input to InputOutputHandler.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import nl.ixvodex.util.coverage.Geometry;

interface GeometryProvider {

    Geometry getGeometry();
}
