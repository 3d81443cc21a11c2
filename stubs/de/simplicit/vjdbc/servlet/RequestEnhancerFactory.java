// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central).
package de.simplicit.vjdbc.servlet;

/** Named by class in the property vjdbc.servlet.request_enhancer_factory; needs a public no-arg constructor. */
public interface RequestEnhancerFactory {
    RequestEnhancer create();
}
