package nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;

/**
 *
 * Interface for function implementations that accept overruling variables for the x/y coordinates of the input.
 *
 */
public interface OverrulingCoordinateAttributeDefsProvider {

	/**
	 * @return XCoordinate attribute variable information that overrules the default attribute definition
	 */
	AttributeDef getOverrulingXAttributeDef();

	/**
	 * @return YCoordinate attribute variable information that overrules the default attribute definition
	 */
	AttributeDef getOverrulingYAttributeDef();
}
