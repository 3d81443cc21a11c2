/*
 * Provides one shared custom wait cursor, built from a GIF resource with its hot spot at the
 * top-left pixel.
 */
package nl.ixvodex.util.swing;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

public class Cursors {
	private Cursors() {
	}

	public static final Cursor ARROW_WAIT = Toolkit.getDefaultToolkit().createCustomCursor(Toolkit.getDefaultToolkit().createImage(Cursors.class.getResource("cursors/arrow_wait.gif")), new Point(0, 0), "arrow_wait");
}
