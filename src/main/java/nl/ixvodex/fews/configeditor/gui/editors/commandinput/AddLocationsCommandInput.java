/*
 * Wraps a batch of add-location commands for a table editor. The constructor clones each command's
 * location into a table binding, and the user edits those copies. Validate checks the copies, and
 * commit copies the edited values back into the commands' own locations. Commands and binding rows
 * line up by position, so rows must not be added, dropped or reordered between construction and
 * commit.
 */
package nl.ixvodex.fews.configeditor.gui.editors.commandinput;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.configeditor.command.AddLocationCommand;
import nl.ixvodex.fews.configeditor.gui.editors.binding.AddLocationsTableBinding;
import nl.ixvodex.fews.configeditor.gui.editors.binding.TableBinding;
import nl.ixvodex.fews.configeditor.validation.CastorValidationMessage;
import nl.ixvodex.fews.configeditor.validation.DefaultValidationMessage;
import nl.ixvodex.fews.configeditor.validation.LocationIdValidator;
import nl.ixvodex.fews.configeditor.validation.PrefixValidationMessage;
import nl.ixvodex.fews.configeditor.validation.ValidationResult;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class AddLocationsCommandInput implements CommandInput {

    private static final Logger log = Logger.getLogger(AddLocationsCommandInput.class);

    private AddLocationsTableBinding tableBinding;
    private List<AddLocationCommand> commands;
    private LocationIdValidator validator;

    @SuppressWarnings({ "unchecked" })
    public AddLocationsCommandInput(List<AddLocationCommand> cmds, LocationIdValidator locationIdValidator)
	    		throws Exception {
		assert cmds != null;

		commands = cmds;
		validator = locationIdValidator;

		// BeanUtils.cloneBean makes a shallow copy of each location, so table edits stay off the
		// commands' locations until commit.
		List<LocationComplexType> locations = new ArrayList<LocationComplexType>();
		for (AddLocationCommand command : cmds)
		    locations.add((LocationComplexType)BeanUtils.cloneBean(command.getLocation()));
	
		tableBinding = new AddLocationsTableBinding(locations);
    }

    public String getTitle() {
        // The plural starts at two commands: one command gives "Add Location", three give "Add
        // Locations".
        return "Add Location" + (commands.size()>=2?"s":"") + "";
    }

    public String getDescription() {
    	return "Add " + commands.size() + " location" +  (commands.size()>=2?"s":"") + "";
    }
    
    public TableBinding getTableBinding() {
        return tableBinding;
    }

    public void commit() {
    	List<LocationComplexType> locations = tableBinding.getLocations();
    	int i=0;
    	Exception failure = null;
    	
    	// Row i must belong to command i; a size mismatch would pair rows with the wrong commands
    	// or run past the end of the list.
    	assert commands.size() == locations.size();
    
    	// Rows are matched to commands by position. A failed copy is logged, the loop goes on with
    	// the next pair and commit then throws.
    	for (AddLocationCommand command : commands) {
    		try {
    			BeanUtils.copyProperties(command.getLocation(), locations.get(i));
    		} catch (Exception e) {
    			// TODO: notify user with information about failing mapping
    			log.warn("Failed to commit new location (locationId="  +
    					locations.get(i).getId() + ")", e);
    			if (failure == null)
    				failure = e;
    		}
    		i++;
    	}
    	if (failure != null)
    		throw new IllegalStateException("Failed to commit new locations", failure);
    }

    /**
     * Each problem is added to validationResult as a message, with 1-based row numbers after the
     * title.
     */
    public void validate(ValidationResult validationResult) {
    	List<LocationComplexType> locations = tableBinding.getLocations();
    	int j;
    	
    	for (int i=0; i < locations.size(); i++) {
    		LocationComplexType location = locations.get(i);
    		
    		try {
    			location.validate();
    			// Starting j at the next row compares each pair only once: equal ids in rows 1 and
    			// 3 give a single "(rows 1 & 3)" message.
    			j = i+1;
     		}
    		catch (ValidationException e) {
    			validationResult.addMessage(new PrefixValidationMessage(getTitle() + " (row " + (i+1) + "): ", new CastorValidationMessage(e)));
    			// A row that fails the Castor check skips the duplicate test; this continue is
    			// also what lets the compiler treat j as assigned below.
    			continue;
    		}
    		
    		// check for duplicate LocationId's
    		for (; j < locations.size(); j++) {
    			if (location.getId().equals(locations.get(j).getId()))
    				validationResult.addMessage(new DefaultValidationMessage(getTitle() + " (rows " + (i+1) + " & " + (j+1) + "): id's should be different.")); 
    		}
    		    		
    		// The external id check runs over the whole list, once for each row that passed, and
    		// only while validationResult still reports valid.
    		if (validationResult.isValid() && validator != null) {
    			validator.validate(locations, validationResult);
    		}   			
    	}
    }    
}
