package nl.ixvodex.libx.openmap;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Interfaces voor layers die een index kleur bitmap kunnen renderen. Dit kan worden gebruikt voor 'state' bepalingen op de kaart.
 */
public interface IndexColorPainter {
	/**
	 * Renders the index color bitmap image.
	 * 
	 * @param iconGraphics
	 *            the graphics object that will be used for the index color image
	 * @param iconLineColors
	 *            the array of line draw colors. Null values of the array indicate that no line drawing should be done.
	 * @param iconFillColors
	 *            the array of fill colors. Null values of the array indicate that no filling should be done.
	 */
	public void paintIndexColors(Graphics2D iconGraphics, Color[] iconLineColors, Color[] iconFillColors) throws Exception;

	/**
	 * Returns the number of different areas in this layer. Will be used to allocate the appropriate arrays for colors during rendering.
	 * 
	 * @return the array size of colors that will be passed in during the rendering.
	 */
	public int getIndexColorCount() throws Exception;

	/**
	 * Return a version number that is changed when the index colors have changed. Does not have to be a unique number, but there should be a
	 * very small change that switching from one version to the other produces the same version number.
	 * 
	 */
	public int getIndexColorsVersion();
}
