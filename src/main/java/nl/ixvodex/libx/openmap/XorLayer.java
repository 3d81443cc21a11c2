/*
 * Lets a layer report whether its drawing currently needs XOR support.
 */
package nl.ixvodex.libx.openmap;

public interface XorLayer {
  boolean isXorSupportRequired();
}
