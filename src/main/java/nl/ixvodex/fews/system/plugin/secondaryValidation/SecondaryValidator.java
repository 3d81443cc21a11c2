/*
 * Validation function run against a shared variable storage, reporting whether it updates flags.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.openapi.transformationmodule.Function;

public interface SecondaryValidator extends Function {
	void validate( SecondaryValidationVariableStorage variableStorage ) throws Exception;
	boolean updateFlags();
}
