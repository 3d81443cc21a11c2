// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central).
package de.simplicit.vjdbc.servlet;

/** Adds information (for example a token header) to the connect and process requests. */
public interface RequestEnhancer {
    void enhanceConnectRequest(RequestModifier modifier);

    void enhanceProcessRequest(RequestModifier modifier);
}
