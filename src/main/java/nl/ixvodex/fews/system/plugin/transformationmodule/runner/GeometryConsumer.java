/*
 * Lets an output adapter receive the grid geometry that InputOutputHandler resolves for it.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import nl.ixvodex.util.coverage.Geometry;

interface GeometryConsumer {

    void setGeometry(Geometry outputGeometry);
}
