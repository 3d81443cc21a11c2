/*
 * Declares one initFloats method that takes the number of input indexes as an int and returns
 * nothing.
 */
package nl.ixvodex.fews.openapi.transformationmodule;

public interface InitializableFloats {
	void initFloats(int numberOfInputIndexes);
}
