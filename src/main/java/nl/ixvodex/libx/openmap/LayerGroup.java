package nl.ixvodex.libx.openmap;

/**
 * A named group of legend layers in the layer tree; groups nest through their parent (null for a
 * group at the top). The tree shows the name.
 */
public class LayerGroup {
	private final LayerGroup parent;
	private final String name;

	public LayerGroup(LayerGroup parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public LayerGroup getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
