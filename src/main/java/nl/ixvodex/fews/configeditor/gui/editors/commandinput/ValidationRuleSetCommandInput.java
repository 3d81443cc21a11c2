/*
 * Builds an editable table of validation rules for a batch of commands from the list of distinct
 * locations and three maps keyed by location id, one each for extreme-value, rate-of-change and
 * same-reading rules. The constructor clones the rule objects so that edits stay on the copies.
 * Commit then matches each command's own rule objects to the edited ones by location id and copies
 * the values back. Validate checks every non-null rule in the three lists and adds a cross-field
 * check for same-reading rules.
 */
package nl.ixvodex.fews.configeditor.gui.editors.commandinput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.RateOfChangeComplexType;
import nl.ixvodex.fews.castor.SameReadingComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.configeditor.command.ValidationRuleSetCommand;
import nl.ixvodex.fews.configeditor.gui.editors.binding.TableBinding;
import nl.ixvodex.fews.configeditor.gui.editors.binding.ValidationRuleSetTableBinding;
import nl.ixvodex.fews.configeditor.validation.CastorValidationMessage;
import nl.ixvodex.fews.configeditor.validation.PrefixValidationMessage;
import nl.ixvodex.fews.configeditor.validation.ValidationResult;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ValidationRuleSetCommandInput implements CommandInput {
	private static final Logger log = Logger.getLogger(ValidationRuleSetCommandInput.class);

	private ValidationRuleSetComplexType validationRuleSet;
	private ValidationRuleSetTableBinding tableBinding;
	private String title;
	private List<ValidationRuleSetCommand> commands;

	@SuppressWarnings({ "unchecked" })
	public ValidationRuleSetCommandInput(ValidationRuleSetComplexType rules, List<ValidationRuleSetCommand> cmds)
			throws Exception {
		assert rules != null;
		assert cmds != null;

	    this.validationRuleSet = rules;
	    this.commands = cmds;
	    ExtremeValuesComplexType extremeValue;
	    RateOfChangeComplexType rocValue;
	    SameReadingComplexType sameReadingValue;
	    LocationComplexType locationComplexType;

	    // Keyed by location id, so several commands for one location share one editable rule
	    // object per kind.
	    HashMap<String, ExtremeValuesComplexType> extremeValues = new HashMap<String, ExtremeValuesComplexType>();
	    HashMap<String, RateOfChangeComplexType> rocValues = new HashMap<String, RateOfChangeComplexType>();
	    HashMap<String, SameReadingComplexType> sameReadingValues = new HashMap<String, SameReadingComplexType>();
	    List<LocationComplexType> locations = new ArrayList<LocationComplexType>();

	    for( ValidationRuleSetCommand command : cmds ) {
	    	extremeValue = command.getExtremeValues();

	    	locationComplexType = command.getLocation();
	    	// The first non-null rule per location wins: for L1 with e1 then e2 the map holds a
	    	// clone of e1, but if the first command had none, the null entry is replaced by a
	    	// clone of e2.
	    	if ( extremeValues.get(locationComplexType.getId()) == null )
	    		extremeValues.put(locationComplexType.getId(),
	    				extremeValue == null?null:(ExtremeValuesComplexType)BeanUtils.cloneBean(extremeValue));

	    	rocValue = command.getRateOfChangeValues();
	    	if ( rocValues.get(locationComplexType.getId()) == null )
	    		rocValues.put(locationComplexType.getId(),
	    				rocValue == null?null:(RateOfChangeComplexType)BeanUtils.cloneBean(rocValue));

	    	sameReadingValue = command.getSameReadingValue();
	    	if ( sameReadingValues.get(locationComplexType.getId()) == null )
	    		sameReadingValues.put(locationComplexType.getId(),
	    				sameReadingValue == null?null:(SameReadingComplexType)BeanUtils.cloneBean(sameReadingValue));

	    	// contains uses equals, so a location already listed is not added again.
	    	if ( !locations.contains(locationComplexType)) locations.add(locationComplexType);
	    }

	    tableBinding = new ValidationRuleSetTableBinding(locations, extremeValues, rocValues, sameReadingValues);

	    // The title is fixed here from the rule set id.
	    title = "Update validation rule set (" + rules.getValidationRuleSetId() + ")";
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return "Add/Edit " + commands.size() + " element" +  (commands.size()>=2?"s":"") 
				+ " to/in validation rule set (id=" + validationRuleSet.getValidationRuleSetId() + ")";
    }
    
    public TableBinding getTableBinding() {
        return tableBinding;
    }

    /**
     * Matching is by location id, not by position, so commands that share a location all receive
     * the same edited values.
     */
    public void commit() {
    	List<ExtremeValuesComplexType> extremeValues = tableBinding.getExtremeValues();
    	List<RateOfChangeComplexType> rocValues = tableBinding.getRateOfChangeValues();
    	List<SameReadingComplexType> sameReadingValues = tableBinding.getSameReadingValues();
    	ExtremeValuesComplexType commandValues;
    	RateOfChangeComplexType rocCommandValues;
    	SameReadingComplexType sameCommandValues;
    	
    	for (ValidationRuleSetCommand command : commands) {
    		// There is one try per command: a failure skips that command's remaining rule kinds,
    		// is logged, and the loop moves on without rethrowing.
    		try {
    			// A command without a rule of this kind gets nothing copied; otherwise the first
    			// binding entry with the same location id is copied in and the search stops.
    			if (command.getExtremeValues() != null) {
    				commandValues = command.getExtremeValues();
    				for (ExtremeValuesComplexType bindingValues : extremeValues) {
        				if (bindingValues != null && commandValues.getLocationId().equals(bindingValues.getLocationId())) {
        					BeanUtils.copyProperties(commandValues, bindingValues);
        					break;
        				}
       				}
    			}
    			if (command.getRateOfChangeValues() != null) {
    				rocCommandValues = command.getRateOfChangeValues();
    				for (RateOfChangeComplexType bindingValues : rocValues) {
        				if (bindingValues != null && rocCommandValues.getLocationId().equals(bindingValues.getLocationId())) {
        					BeanUtils.copyProperties(rocCommandValues, bindingValues);
        					break;
        				}
       				}
    			}
    			if (command.getSameReadingValue() != null) {
    				sameCommandValues = command.getSameReadingValue();
    				for (SameReadingComplexType bindingValues : sameReadingValues) {
        				if (bindingValues != null && sameCommandValues.getLocationId().equals(bindingValues.getLocationId())) {
        					BeanUtils.copyProperties(sameCommandValues, bindingValues);
        					break;
        				}
       				}
    			}
    		} catch (Exception e) {
				// TODO: notify user with information about failing mapping
				log.warn("Failed to commit validation rule for Location (locationId="  + command.getLocation() +
						") to Validation Rule Set (id=" + validationRuleSet.getValidationRuleSetId());
			}
    	}
    }

	/**
	 * The three lists are checked separately, so a row number counts within its own list and the
	 * same number can appear for different rule kinds.
	 */
	public void validate(ValidationResult validationResult) {
		List<ExtremeValuesComplexType> mappingExtreme = tableBinding.getExtremeValues();

    	for (int i=0; i < mappingExtreme.size(); i++) {
    		ExtremeValuesComplexType mapping = mappingExtreme.get(i);
    		
    		try {
    			// Null entries are skipped here.
    			if (mapping != null) mapping.validate();
    		} catch (ValidationException e) {
    			validationResult.addMessage(new PrefixValidationMessage(getTitle() + " (row " + (i+1) + "): ", new CastorValidationMessage(e))); 
    		}    		
    	}
		
		List<RateOfChangeComplexType> mappingRoc = tableBinding.getRateOfChangeValues();
    	for (int i=0; i < mappingRoc.size(); i++) {
    		RateOfChangeComplexType mapping = mappingRoc.get(i);
    		
    		try {
    			if (mapping != null) mapping.validate();
    		} catch (ValidationException e) {
    			validationResult.addMessage(new PrefixValidationMessage(getTitle() + " (row " + (i+1) + "): ", new CastorValidationMessage(e))); 
    		}    		
    	}

		List<SameReadingComplexType> mappingSameReading = tableBinding.getSameReadingValues();
    	for (int i=0; i < mappingSameReading.size(); i++) {
    		SameReadingComplexType mapping = mappingSameReading.get(i);
    		
    		try {
    			if (mapping != null) {
    				mapping.validate();

    				// Both constant limits must be NaN or both non-NaN, with NaN standing for
    				// empty as the message says: limit 5 with period NaN fails, and NaN with NaN
    				// passes.
    				float limit = mapping.getSameReadingDeviaton().getConstantLimit();
    				float period = mapping.getSameReadingPeriod().getConstantLimit();
    				if ( (Float.isNaN(limit) && !Float.isNaN(period)) ||
    					(!Float.isNaN(limit) && Float.isNaN(period)) ) {
    					// Thrown here so that the same catch turns it into a row message like the
    					// Castor errors.
    					throw (new ValidationException("Same Reading Value and Same Reading Period must both be empty or contain a valid value!"));
    				}
    		
    			}
    		} catch (ValidationException e) {
    			validationResult.addMessage(new PrefixValidationMessage(getTitle() + " (row " + (i+1) + "): ", new CastorValidationMessage(e))); 
    		}    		
    	}
    }
}
