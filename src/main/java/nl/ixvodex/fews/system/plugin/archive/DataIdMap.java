/*
 * Declares one lookup that maps an id string to a unique id string.
 */
package nl.ixvodex.fews.system.plugin.archive;

public interface DataIdMap {
	String getUniqueId(String id);
}
