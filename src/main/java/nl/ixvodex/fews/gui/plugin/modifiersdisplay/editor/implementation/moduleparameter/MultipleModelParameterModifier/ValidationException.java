/*
 * Checked exception that carries only a message text.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

public class ValidationException extends Exception
{
    public ValidationException(String msg)
    {
        super(msg);
    }
}
