/*
 * Declares a single query through which a layer reports whether it is static.
 */
package nl.ixvodex.libx.openmap;

public interface StaticLayer {
    boolean isStatic();
}
