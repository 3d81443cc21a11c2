/*
 * Marker interface with no members; RegionQualifiers extends it and createOneToOneIdMap takes it.
 */
package nl.ixvodex.fews.openapi;

public interface Qualifiers {
}
