/*
 * Function contract that adds a no-argument calculate step, which may throw any Exception.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime;

import nl.ixvodex.fews.openapi.transformationmodule.Function;

public interface MultipleTimeMultipleArrayInputMultipleVariableOutput extends Function {
	public void calculate( ) throws Exception;
}
