/*
 * Contract for an editor's pending batch of commands: a title and description, a table binding
 * that may be null, validation into a result, then commit.
 */
package nl.ixvodex.fews.configeditor.gui.editors.commandinput;

import nl.ixvodex.fews.configeditor.gui.editors.binding.TableBinding;
import nl.ixvodex.fews.configeditor.validation.ValidationResult;

public interface CommandInput {
    static final String MULTIPLE = "multiple";
    static final String UNKNOWN = "unkown";

    public void commit();

    public void validate(ValidationResult validationResult);
    
    public String getTitle();
    
    public String getDescription();
    
    public TableBinding getTableBinding();
}
