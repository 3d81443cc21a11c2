/*
 * Supplies an image icon. NONE is a shared provider whose icon is always null.
 */
package nl.ixvodex.util.swing;

import javax.swing.ImageIcon;

public interface ImageIconProvider {
	ImageIcon getImageIcon();

	ImageIconProvider NONE = new ImageIconProvider() {
		@Override
		public ImageIcon getImageIcon() {
			return null;
		}
	};
}
