/*
 * Region-specific Qualifiers, with no added members; RegionConfig returns it.
 */
package nl.ixvodex.fews.openapi;

public interface RegionQualifiers extends Qualifiers {
}
