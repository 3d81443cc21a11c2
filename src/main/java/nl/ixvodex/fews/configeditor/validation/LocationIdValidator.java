/*
 * Checks candidate location ids against the ids already in a locations collection and the ids
 * carried by pending AddLocationCommand entries, adding a message to a ValidationResult for each
 * clash. validate walks the candidates, and checkId scans both sources for each id.
 */
package nl.ixvodex.fews.configeditor.validation;

import java.util.List;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.configeditor.command.AddLocationCommand;

import org.apache.commons.chain.Command;

public class LocationIdValidator {

    private LocationsComplexType locations;
    private List<Command> commands;

    public LocationIdValidator(final LocationsComplexType locations, final List<Command> commands) {
        this.locations = locations;
        this.commands = commands;
    }

    /**
     * The parameter hides the field of the same name: this loop walks the candidates, while
     * checkId compares them against the field's existing locations.
     */
    public void validate(final List<LocationComplexType> locations, final ValidationResult validationResult) {
        for (final LocationComplexType location : locations) {
            checkId(location.getId(), validationResult);

        }
    }

    /**
     * Matches in both sources, or several matching entries, add one message per match.
     */
    private void checkId(final String id, final ValidationResult validationResult) {
        for (final LocationComplexType location : locations.getLocation()) {
            if (location.getId().equals(id)) {
                validationResult.addMessage(new DefaultValidationMessage("Location id (" + id + ") is already in use."));
            }
        }
        for (final Command command : commands) {
            if (command instanceof AddLocationCommand) {
                if ((((AddLocationCommand)command).getLocation().getId()).equals(id)) {
                    validationResult.addMessage(
                            new DefaultValidationMessage("Location id (" + id + ") has already been added."));
                }
            }
        }
    }

}
