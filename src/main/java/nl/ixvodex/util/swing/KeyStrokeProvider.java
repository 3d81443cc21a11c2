package nl.ixvodex.util.swing;

import javax.swing.KeyStroke;

/**
 * Gives the key stroke of a menu item or button accelerator.
 */
public interface KeyStrokeProvider {

    KeyStroke getKeyStroke();
}
