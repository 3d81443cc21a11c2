/*
 * Declares an empty package-private class with no fields or methods.
 */
package nl.ixvodex.libx.openmap;

 class LocationLabelLayer$1 {
}
