/*
 * An implementation reports, through one getter, which of ten enum constants describes how its
 * input data is loaded.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

public interface InputDataLoadingType {

    Type getInputDataLoadingType();
    enum Type {
        LOCATION_SET,
        EXPRESSION_BASED,
        ENSEMBLE,
        LOCATION,
        SAME_ATTRIBUTE_VALUE,
        CHILDREN_LOCATION,
        RELATED_LOCATIONS,
        PROVIDED_LOCATIONS,
        PROVIDED_HEADERS,
        INDEX_BASED,
    }
}
