/*
 * Empty interface with no methods; implementing it only tags a class, testable through instanceof.
 */
package nl.ixvodex.fews.openapi.transformationmodule;

public interface ScalarMapToScalarFunction {
}
