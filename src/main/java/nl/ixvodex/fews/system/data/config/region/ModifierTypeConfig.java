/*
 * Declares an empty package-private interface that has no members.
 */
package nl.ixvodex.fews.system.data.config.region;

interface ModifierTypeConfig {
}
