/*
 * Extends the empty Function marker with a single calculate method that may throw any exception.
 */
package nl.ixvodex.fews.openapi.transformationmodule;

public interface Calculation extends Function {
	void calculate() throws Exception;
}
