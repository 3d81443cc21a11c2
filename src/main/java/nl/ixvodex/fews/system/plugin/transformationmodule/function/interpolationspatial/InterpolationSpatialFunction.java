/*
 * Declares a spatial interpolation function: besides the general function, input-loading-type and
 * output-type contracts, it builds an IndexMap from an input Geometry to an output Geometry and
 * tells whether either geometry must carry polygons.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial;

import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;

public interface InterpolationSpatialFunction extends Function, InputDataLoadingType, OutputType {
	IndexMap createIndexMap(Geometry input, Geometry output) throws Exception;
	boolean isPolygonsRequiredForInputGeometry();
	boolean isPolygonsRequiredForOutputGeometry();
}
