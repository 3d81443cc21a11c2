/*
 * Wraps a list of id-map commands as an editable table. The constructor clones each command's
 * mapping into a working list held by an IdMapTableBinding, so table edits leave the commands
 * untouched until commit copies each row back onto the command at the same index. validate checks
 * the rows in the table's current list. The title names the common source of all commands, or
 * "multiple" when they differ.
 */
package nl.ixvodex.fews.configeditor.gui.editors.commandinput;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.configeditor.command.IdMapCommand;
import nl.ixvodex.fews.configeditor.gui.editors.binding.IdMapTableBinding;
import nl.ixvodex.fews.configeditor.gui.editors.binding.TableBinding;
import nl.ixvodex.fews.configeditor.validation.CastorValidationMessage;
import nl.ixvodex.fews.configeditor.validation.PrefixValidationMessage;
import nl.ixvodex.fews.configeditor.validation.ValidationResult;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class IdMapCommandInput implements CommandInput {
	private static final Logger log = Logger.getLogger(IdMapCommandInput.class);

	private IdMapComplexType idMap;
	private IdMapTableBinding tableBinding;
	private String idMapId;
	private String title;
	private List<IdMapCommand> commands;

	public IdMapCommandInput(String idMapId, IdMapComplexType idMap, List<IdMapCommand> commands) throws Exception {
		assert idMap != null;
		assert commands != null;

		this.idMapId = idMapId;
		this.idMap = idMap;
		this.commands = commands;

		String source = null;
		List<CompactIdMapSequenceChoice2> mappings = new ArrayList<CompactIdMapSequenceChoice2>();
		for (IdMapCommand command : commands) {
			// Cloning keeps table rows apart from the commands' own mapping objects; row i belongs
			// to command i, which commit relies on.
			mappings.add((CompactIdMapSequenceChoice2)BeanUtils.cloneBean(command.getMapping()));
			// The first non-null source is kept, and any later differing source switches it to
			// "multiple", e.g. sources A, A, B give "multiple".
			if (source == null)
				source = command.getSource();
			else if (!source.equals(command.getSource()))
				source = "multiple";
		}

		// Reached when the command list is empty or every source is null.
		if (source == null) source = "unkown";

		tableBinding = new IdMapTableBinding(mappings);
		title = "Update IdMap (" + source + ")";
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		// The plural is added only from two up, e.g. "1 element" but "3 elements".
		return "Add/Edit " +
				commands.size() +
				" element" +
				(commands.size() >= 2 ? "s" : "") +
				" to/in idMap file '" +
				this.idMapId +
				"'";
	}

	public TableBinding getTableBinding() {
		return tableBinding;
	}

	public void commit() {
		List<CompactIdMapSequenceChoice2> mappings = tableBinding.getMappings();
		int i = 0;

		// Pairing by index needs exactly one row per command; the assert only fires with
		// assertions enabled.
		assert commands.size() == mappings.size();

		for (IdMapCommand command : commands) {
			try {
				// Copies the edited row onto the command's mapping; a failure is only logged, and
				// later commands are still updated.
				BeanUtils.copyProperties(command.getMapping(), mappings.get(i));
			} catch (Exception e) {
				log.warn("Failed to commit mapping with (locationId=" +
						mappings.get(i).getCompactIdMapSequenceChoice2Item().getLocation().getInternal() +
						") to idMap file (id=" +
						idMapId);
			}
			++i;
		}
	}

	public void validate(ValidationResult validationResult) {
		List<CompactIdMapSequenceChoice2> mappings = tableBinding.getMappings();

		for (int i = 0; i < mappings.size(); ++i) {
			CompactIdMapSequenceChoice2 mapping = mappings.get(i);
			try {
				mapping.validate();
			} catch (ValidationException e) {
				// Rows are reported one-based, so index 0 appears as "row 1", after the title.
				validationResult.addMessage(new PrefixValidationMessage(getTitle() + " (row " + (i + 1) + "): ", new CastorValidationMessage(e)));
			}
		}
	}
}
