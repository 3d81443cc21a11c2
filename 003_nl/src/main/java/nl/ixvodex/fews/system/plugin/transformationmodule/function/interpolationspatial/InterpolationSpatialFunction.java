package nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;

public interface InterpolationSpatialFunction
        extends Function, InputDataLoadingType, OutputType {

    /**
     * Calculate and return the IndexMap for the specified input and output geometry. The index map is used to map a time
     * series from the input geometry to the output geometry.
     *
     * @param inputGeometry        the geometry of the input data
     * @param outputGeometry       the geometry of the output data
     * @return the calculated index map
     */
    IndexMap createIndexMap(Geometry inputGeometry, Geometry outputGeometry) throws Exception;

    /**
     * Tells whether createIndexMap needs polygons in the input geometry.
     */
    boolean isPolygonsRequiredForInputGeometry();

    /**
     * Tells whether createIndexMap needs polygons in the output geometry.
     */
    boolean isPolygonsRequiredForOutputGeometry();
}
