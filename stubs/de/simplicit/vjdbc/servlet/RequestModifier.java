// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central).
package de.simplicit.vjdbc.servlet;

/** Lets a RequestEnhancer add headers to the http request of the servlet transport. */
public interface RequestModifier {
    void addRequestHeader(String name, String value);
}
