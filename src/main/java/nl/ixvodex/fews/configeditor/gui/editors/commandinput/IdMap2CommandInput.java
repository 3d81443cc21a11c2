/*
 * Gathers a batch of idMap commands into an editable table. Each command's mapping is cloned,
 * while its time series set, location and source go into parallel lists beside it. The binding
 * edits the cloned mappings, validate runs the Castor check per row, and commit copies each row
 * back into the mapping of the command at the same position. The title names the commands' shared
 * source, or a placeholder when they differ or give none.
 */
package nl.ixvodex.fews.configeditor.gui.editors.commandinput;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.FullIdMapSequenceChoice;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.configeditor.command.IdMap2Command;
import nl.ixvodex.fews.configeditor.gui.editors.binding.IdMap2TableBinding;
import nl.ixvodex.fews.configeditor.gui.editors.binding.TableBinding;
import nl.ixvodex.fews.configeditor.validation.CastorValidationMessage;
import nl.ixvodex.fews.configeditor.validation.PrefixValidationMessage;
import nl.ixvodex.fews.configeditor.validation.ValidationResult;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class IdMap2CommandInput implements CommandInput {

    private static final Logger log = Logger.getLogger(IdMap2CommandInput.class);

    private IdMapComplexType idMap;
    private IdMap2TableBinding tableBinding;
    private String idMapId;
    private List<IdMap2Command> commands;
    private String source;

    @SuppressWarnings({ "unchecked" })
    public IdMap2CommandInput(String id, IdMapComplexType idMap, List<IdMap2Command> cmds)
	    		throws Exception {
	assert idMap != null;
	assert cmds != null;

	this.idMapId = id;
	this.idMap = idMap;
	this.commands = cmds;
	// Null marks "no source seen yet" for the loop below.
	this.source = null;

	// XXX: should contain copies?
	List<FullIdMapSequenceChoice> mappings = new ArrayList<FullIdMapSequenceChoice>(cmds.size());
	List<TimeSeriesSetComplexType> timeSeriesSets = new ArrayList<TimeSeriesSetComplexType>(cmds.size());
	List<LocationComplexType> locations = new ArrayList<LocationComplexType>(cmds.size());
	List<String> sources = new ArrayList<String>(cmds.size());

	for (IdMap2Command command : cmds) {
	    mappings.add((FullIdMapSequenceChoice)BeanUtils.cloneBean(command.getMapping()));

	    // These three lists take the command's objects without cloning; only the mappings are
	    // copies.
	    timeSeriesSets.add(command.getTimeSeriesSet());

	    locations.add(command.getLocation());

	    sources.add(command.getSource());

	    // Folds all sources into one label. "a","a" stays "a", and "a","b" becomes MULTIPLE. A
	    // null source after a non-null one also gives MULTIPLE, since equals(null) is false.
	    if (source == null) {
		source = command.getSource();
	    }
	    else {
	    	if (!source.equals(command.getSource()))
	    		source = MULTIPLE;
	    }
	}
	// Reached only when every command's source is null or the list is empty.
	if (source == null)
	    source = UNKNOWN;

	// All four lists share one index per command, which commit relies on.
	tableBinding = new IdMap2TableBinding(mappings, timeSeriesSets, locations, sources);
    }

    public String getTitle() {
        return "Update IdMap (" + source + ")";
    }

    public String getDescription() {
    	// Three commands for id "x" give "Add/Edit 3 elements to/in idMap file 'x'".
    	return "Add/Edit " + commands.size() + " element" +  (commands.size()>=2?"s":"") + " to/in idMap file" +
    			" '" + idMapId + "'";
    }
    
    public TableBinding getTableBinding() {
        return tableBinding;
    }

    public void commit() {
    	List<FullIdMapSequenceChoice> mappings = tableBinding.getMappings();
    	int i=0;
    	Exception failure = null;
    	
    	// Row i must belong to command i, as built in the constructor.
    	assert commands.size() == mappings.size();
    
    	for (IdMap2Command command : commands) {
    		try {
				// Copies the edited row into the command's own mapping. On failure the internal
				// location and parameter are logged, the remaining rows are still committed and
				// commit then throws.
				BeanUtils.copyProperties(command.getMapping(), mappings.get(i));
    		} catch (Exception e) {
	    		// TODO: notify user with information about failing mapping
			    FullIdMapSequenceChoice row = mappings.get(i);
			    // Guards against an empty row or item so that building the log message cannot
			    // throw inside the catch.
			    ParameterLocationIdMapComplexType map = (row == null || row.getFullIdMapSequenceChoiceItem() == null)
			    		? null : row.getFullIdMapSequenceChoiceItem().getMap();
				log.warn("Failed to commit mapping (locationId="  + (map == null ? null : map.getInternalLocation()) +
			    		"; parameterId=" + (map == null ? null : map.getInternalParameter()) + ") to idMap file " +
			    		"(id=" + idMapId, e);
    			if (failure == null)
    				failure = e;
    		}
    		i++;
    	}
    	// The first failure becomes the cause; later ones are only logged.
    	if (failure != null)
    		throw new IllegalStateException("Failed to commit idMap mappings", failure);
    }

    /**
     * Each invalid row adds one message, prefixed with the title and its 1-based row number; the
     * loop checks every row.
     */
    public void validate(ValidationResult validationResult) {
    	List<FullIdMapSequenceChoice> mappings = tableBinding.getMappings();
    	
    	for (int i=0; i < mappings.size(); i++) {
    		FullIdMapSequenceChoice mapping = mappings.get(i);
    		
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
