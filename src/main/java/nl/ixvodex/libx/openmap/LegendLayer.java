package nl.ixvodex.libx.openmap;

import javax.swing.Icon;

import nl.ixvodex.util.IconProvider;

public interface LegendLayer extends IconProvider {

	/**
	 * Get the custom icon for this legend or null to let openmap hierarchy specifiy the icon.
	 * 
	 * @return the custom icon for this legend or null
	 */
	Icon getIcon();

	/**
	 * The group under which LayerPanel places this layer's node. Null puts it at the top level.
	 */
	LayerGroup getGroup();

	void setGroup(final LayerGroup group);
}
