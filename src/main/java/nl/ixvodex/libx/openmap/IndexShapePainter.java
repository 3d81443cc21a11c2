package nl.ixvodex.libx.openmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Geef aan dat je icons hebt die apart uitgebeeld kunnen worden: de index wordt gegeven aan de paintShape methode.
 * 
 */
public interface IndexShapePainter {
	/**
	 * Maak de 'objectnr' index icon.
	 * 
	 * @param transparentIconGraphics
	 *            the graphics object that will be used for the index color image. Before painting the icon, this graphics object is set to a
	 *            fully transparent color state.
	 * @param objectnr
	 *            index of the shape to paint.
	 * @param iconLineColor
	 *            the line draw color.
	 * @param iconFillColor
	 *            the fill color.
	 * @param scratchBufferedImage
	 *            scratch image available for painting.
	 */
	public void paintShape(Graphics2D transparentIconGraphics, int objectnr, Color iconLineColor, Color iconFillColor,
			BufferedImage scratchBufferedImage);
}
