/*
 * Wraps a single fixed string id, set once at construction and returned by getId to satisfy
 * Identifiable.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Identifiable;

public class IconDescriptor implements Identifiable {
	private final String id;

	public IconDescriptor(String id) {
		 this.id = id;
	}

	public String getId() {
		return id;
	}
}
