package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider;

import javax.swing.JPanel;

/**
 * 
 * CustomButtonPanelProvider
 *
 * Allows to provide a button panel that can hold a set of custom buttons.
 * 
 */
public interface CustomButtonPanelProvider {
	
	/**
	 * The returned panel is the place for the provider's custom buttons.
	 */
	public JPanel provideCustomButtonPanel();

}
