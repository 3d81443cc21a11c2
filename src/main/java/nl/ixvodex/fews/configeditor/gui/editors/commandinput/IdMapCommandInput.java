/*
 * Follows the same editing flow as IdMap2CommandInput, but for compact mappings. The constructor
 * clones each command's mapping into a table binding and fixes the title from the commands'
 * sources. Validate runs the Castor check on every row, and commit copies each row back into its
 * command by position. Unlike IdMap2CommandInput, commit only logs failures and does not throw.
 */
package nl.ixvodex.fews.configeditor.gui.editors.commandinput;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;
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

    @SuppressWarnings({ "unchecked" })
    public IdMapCommandInput(String id, IdMapComplexType idMap, List<IdMapCommand> cmds)
	    		throws Exception {
	assert idMap != null;
	assert cmds != null;

	this.idMapId = id;
	this.idMap = idMap;
	this.commands = cmds;
	String source = null;

	// XXX: should contain copies?
	List<CompactIdMapSequenceChoice> mappings = new ArrayList<CompactIdMapSequenceChoice>();
	// One shared source names the batch, differing sources give "multiple", and none gives
	// "unkown"; these literals equal the interface's MULTIPLE and UNKNOWN.
	for (IdMapCommand command : cmds) {
	    mappings.add((CompactIdMapSequenceChoice)BeanUtils.cloneBean(command.getMapping()));

	    if (source == null)
		source = command.getSource();
	    else if (!source.equals(command.getSource()))
		source = "multiple";
	}
	if (source == null)
	    source = "unkown";

	tableBinding = new IdMapTableBinding(mappings);

	// The title is built once here, so later changes to the commands do not alter it.
	title = "Update IdMap (" + source + ")";
    }

    public String getTitle() {
	return title;
    }

    public String getDescription() {
    	return "Add/Edit " + commands.size() + " element" +  (commands.size()>=2?"s":"") + " to/in idMap file" +
    			" '" + idMapId + "'";
    }
    
    public TableBinding getTableBinding() {
        return tableBinding;
    }

    public void commit() {
    	List<CompactIdMapSequenceChoice> mappings = tableBinding.getMappings();
    	int i=0;
    	
    	// Rows pair with commands by position; a mismatch would copy rows into the wrong commands.
    	assert commands.size() == mappings.size();
    
    	// A failed copy is logged and the loop goes on; the caller gets no exception and cannot
    	// tell which rows were committed.
    	for (IdMapCommand command : commands) {
    		try {
				BeanUtils.copyProperties(command.getMapping(), mappings.get(i));
			} catch (Exception e) {
		    	// TODO: notify user with information about failing mapping
				log.warn("Failed to commit mapping with (locationId="  + mappings.get(i).
					getCompactIdMapSequenceChoiceItem().getLocation().getInternal() +
			    		") to idMap file (id=" + idMapId);
			}
    		i++;
    	}
    }

    /**
     * Only the Castor check runs; each failing row adds one message with its 1-based row number.
     */
    public void validate(ValidationResult validationResult) {
    	List<CompactIdMapSequenceChoice> mappings = tableBinding.getMappings();
    	
    	for (int i=0; i < mappings.size(); i++) {
    		CompactIdMapSequenceChoice mapping = mappings.get(i);
    		
    		try {
    			mapping.validate();
    		}
    		catch (ValidationException e) {
    			validationResult.addMessage(new PrefixValidationMessage(getTitle() + " (row " + (i+1) + "): ", new CastorValidationMessage(e))); 
    		}
    		
    		// FIXME: check for existence of location & parameter ? 
    	}
    }    
}
