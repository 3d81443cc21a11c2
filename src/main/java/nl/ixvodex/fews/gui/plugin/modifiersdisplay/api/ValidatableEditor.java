/*
 * Lets an editor check its user input, returning a boolean or throwing any Exception.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.api;

public interface ValidatableEditor {
    boolean validateUserInput() throws Exception;
}
