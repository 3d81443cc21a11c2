/*
 * Carries a location set and a batch of include commands only to describe them: it has no table
 * binding, and commit and validate do nothing.
 */
package nl.ixvodex.fews.configeditor.gui.editors.commandinput;

import java.util.List;

import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.configeditor.command.IncludeLocationCommand;
import nl.ixvodex.fews.configeditor.gui.LocationListItem;
import nl.ixvodex.fews.configeditor.gui.editors.binding.TableBinding;
import nl.ixvodex.fews.configeditor.validation.ValidationResult;

public class IncludeLocationCommandInput implements CommandInput {

	private List<LocationListItem> locations;
	private LocationSetComplexType locationSet;
	private List<IncludeLocationCommand> commands;
   
	public IncludeLocationCommandInput(LocationSetComplexType locSet,
			List<IncludeLocationCommand> cmds) {
		assert cmds != null;

		locationSet = locSet;
		commands = cmds;
	}

	public String getDescription() {
		// Two commands for set "s" give "Include 2 locations in locationSet with id: s"; the set
		// must be non-null here.
		return "Include " + commands.size() + " location" +
			(commands.size() >= 2 ? "s" : "") + " in locationSet with id: " + locationSet.getId();

	}

	public String getTitle() {
		return "Update locationSet";
	}

	public TableBinding getTableBinding() {
		// Callers must handle null here, since no binding exists.
		return null;
	}

	public void commit() {
	}

	public void validate(ValidationResult validationResult) {
	}
}
