package nl.ixvodex.libx.openmap;

import java.awt.Graphics2D;

/**
 * Geeft aan dat je een layer hebt die op basis van de projectie een plaatje kan renderen.
 * 
 */
public interface LayerPainter {
	/**
	 * Paints the layer for the current projection. The flags select the fill pass and the line
	 * pass.
	 */
	public void paint(Graphics2D graphics, boolean paintFills, boolean drawLines);
}
