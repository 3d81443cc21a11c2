package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

/**
 * Contains the results from the user editing a modifier
 *
 *
 */
public interface EditorResult { 
	
}
