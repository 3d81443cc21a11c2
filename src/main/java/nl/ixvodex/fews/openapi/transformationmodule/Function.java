/*
 * Empty marker interface; Calculation extends it, so every Calculation is also a Function.
 */
package nl.ixvodex.fews.openapi.transformationmodule;

public interface Function {

}
