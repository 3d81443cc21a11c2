package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;

/**
 * Function interface methods used to select input variables.
 *
 */

public interface InputVariableProviderFunction {

    /**
     * Return AttributeDef of input variable.
     *
     * Example use:
     * In combination with InputLoadingType.SAME_ATTRIBUTE_VALUE
     * To filter the input variables for same attribute values as the output locationSet
     *
     * @return attribute dev of input variable
     */
    AttributeDef getInputVariableAttributeDef();

    /**
     * Return the field name used for selection of the input data when using
     * inputDataLoadingType: SAME_ATTRIBUTE_VALUE or LOCATION
     * When using SAME_ATTRIBUTE_VALUE this method has to return the ClassDef fieldname used in the trasnformation
     * config file to filter the locations for the same attribute value as the output locationSet
     * When using LOCATION this method has to retrun the fieldname used in the transformation config file in which
     * the input location id's are provided.
     *
     * @return input field name
     */
    String getInputFieldName();

    /**
     * Return AttributeDef of input location.
     *
     * Example use:
     * In combination with InputLoadingType.LOCATION
     * To link the output location to input values using the relationshipSets to create the matching input locationSet.
     *
     * @return attribute dev of input variable
     */
    default AttributeDef getInputLocationAttributeDef() { return AttributeDef.NONE; }

    /**
     * Return AttributeDef of input location.
     *
     * Example use:
     * In combination with InputLoadingType.LOCATION
     * To link that input locationSet id in the dynamic attribute of the output location to input values using
     * the relationshipSets to create the matching input locationset.
     *
     * @return attribute dev of input variable
     */
    default AttributeDef getInputLocationSetIdAttributeDef() { return AttributeDef.NONE; }
}
