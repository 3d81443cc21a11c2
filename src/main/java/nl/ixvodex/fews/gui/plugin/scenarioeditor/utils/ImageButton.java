package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Extends and formats an ordinary <code>JButton</code>. All the elements and properties
 * not needed for displaying the button as a small icon are disabled, so the surround box
 * is not painted, it is not opaque, etc.
 *
 */
public class ImageButton extends JButton {
    
	private static final long serialVersionUID = 1L;

	/**
     * Set the button text and the various button icon images.
     * Disable the options for painting borders, etc.
     *
     * @param buttonText the text of the button
     * @param buttonIcon icon shown in the default configuration of the button
     * @param buttonIconSelected icon shown when the button is selected
     * @param buttonIconRollover icon shown when the mouse rolls over the button
     * @param buttonToolTipText message shown when the mouse rolls over the button
     */
    public ImageButton(String buttonText, ImageIcon buttonIcon, ImageIcon buttonIconSelected, ImageIcon buttonIconRollover, String buttonToolTipText) {
        super();

        // Button text, if present, is displayed alongside the button icon
        if(buttonText != null) {
            this.setText(buttonText);
        }

        // Set and configure the icons for the button
        if(buttonIcon != null) {
            this.setIcon(buttonIcon);
        }
        this.setOpaque(false);
        // With no border and no opaque background only the icon and text show.
        this.setBorder(null);

        if(buttonIconSelected != null){
            this.setSelectedIcon(buttonIconSelected);
            this.setPressedIcon(buttonIconSelected);
            // The selected icon also serves as the pressed and rollover icon. The rollover check
            // comes after this, so a separate rollover icon overrides it.
            this.setRolloverIcon(buttonIconSelected);
        }

        if(buttonIconRollover != null) {
            this.setRolloverIcon(buttonIconRollover);
        }

        // A null tooltip text turns the tooltip off.
        this.setToolTipText(buttonToolTipText);
    } // constructor()
} // class ImageButton
