/*
 * Replaces one rating curve in the rating-curves configuration with an edited copy, using the same
 * check, swap and save chain that the location edit uses. A curve is identified by its
 * ratingCurveId, or by its location id when that field is null; the constructor and the run step
 * both apply this rule. DoEditRatingCurveCommand takes RatingCurvesComplexType from the context,
 * removes the original and appends the edit, and the save command runs only if that succeeds.
 * hasChanged makes a deep comparison of counts, type, reversibility, ids, validity periods, each
 * equation's shape and coefficients, and finally the description.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.RatingCurveComplexType;
import nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType;
import nl.ixvodex.fews.castor.RatingCurveEquationComplexType;
import nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.castor.ValidPeriodComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;
import nl.ixvodex.fews.configeditor.chain.ReadableChain;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

public class EditRatingCurveCommand extends ReadableChain implements CommandMetaData {

    private static final Logger log = Logger.getLogger(EditRatingCurveCommand.class);
    private RatingCurveComplexType originalRatingCurve;
    private RatingCurveComplexType editedRatingCurve;

    public EditRatingCurveCommand(RatingCurveComplexType ratingCurve, RatingCurveComplexType editedRatingCurve, Catalog catalog) {
        assert ratingCurve != null;
        assert editedRatingCurve != null;

        // The original's ratingCurveId decides which key both sides are compared on. For example,
        // an original with a null ratingCurveId and location "L1" requires the edited copy to have
        // location "L1", whatever its own ratingCurveId is.
        String id;
        String editId;
        if(ratingCurve.getRatingCurveId() != null) {
            id = ratingCurve.getRatingCurveId();
            editId = editedRatingCurve.getRatingCurveId();
        } else {
            id = ratingCurve.getLocation().getLocationId();
            editId = editedRatingCurve.getLocation().getLocationId();
        }

        // The keys must match so the edit cannot change the curve's identity; a null key on the
        // original throws a NullPointerException.
        if(!id.equals(editId)) {
            throw new IllegalArgumentException("Id's of original and updated ratingCurve must equal.");
        }
        this.originalRatingCurve = ratingCurve;
        this.editedRatingCurve = editedRatingCurve;

        // The catalog lookups are keyed by class toString() text, and a missing entry fails
        // construction before any command runs.
        Command checkRatingCurvesCommand = catalog.getCommand(CheckRatingCurvesCommand.class.toString());
        if (checkRatingCurvesCommand == null) {
            throw new IllegalStateException("CheckRatingCurves not available in Command Catalog");
        } else {
            super.addCommand(checkRatingCurvesCommand);
        }

        // The order is check, then swap, then save.
        super.addCommand(new DoEditRatingCurveCommand());

        Command saveRatingCurvesCommand = catalog.getCommand(SaveRatingCurvesCommand.class.toString());
        if (saveRatingCurvesCommand == null) {
            throw new IllegalStateException("SaveLocationsCommand not available in Command Catalog");
        } else {
            super.addCommand(saveRatingCurvesCommand);
        }

    }

    public RatingCurveComplexType getOriginalRatingCurve() {
        return originalRatingCurve;
    }

    public RatingCurveComplexType getEditedRatingCurve() {
        return editedRatingCurve;
    }

    private final class DoEditRatingCurveCommand implements Command {

        public boolean execute(Context context) throws Exception {
            RatingCurvesComplexType ratingCurvesComplexType = (RatingCurvesComplexType) context.get(RatingCurvesComplexType.class);
            if (ratingCurvesComplexType == null) {
                throw new IllegalStateException("Context should contain RatingCurvesComplexType.");
            }

            // This applies the same key rule as the constructor; the result is used only for the
            // debug log and the error message.
            String id = originalRatingCurve.getRatingCurveId() == null ? originalRatingCurve.getLocation().getLocationId() : originalRatingCurve.getRatingCurveId();
            if (log.isDebugEnabled()) {
                log.debug("Updating RatingCurve with ratingCurveId/locationId: " + id);
            }
            // Removing first means that when the curve is not found the collection stays
            // untouched, and the exception stops the chain before the save step.
            if (ratingCurvesComplexType.removeRatingCurve(originalRatingCurve)) {
                ratingCurvesComplexType.addRatingCurve(editedRatingCurve);
            } else {
                throw new IllegalArgumentException("RatingCurve (ratingCurveId/LocationId: " + id + ") does not exist so cannot be updated.");
            }
            // Returning false lets the chain continue to the save command.
            return false;
        }
    }

    /**
     * @return true
     */
    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * @return "Update location with ratingCurveId/locationId: 'id'"
     */
    @Override
    public String toString() {
        return "Update location with ratingCurveId/locationId: " + (originalRatingCurve.getRatingCurveId() == null ? originalRatingCurve.getLocation().getLocationId() : originalRatingCurve.getRatingCurveId());
    }

    public boolean hasChanged() {
        // The counts are compared first because the loops below index the edited arrays by the
        // original's positions, which stays in range only when the counts are equal.
        if(originalRatingCurve.getRatingCurveEquationCount() != editedRatingCurve.getRatingCurveEquationCount()) return true;
        if(originalRatingCurve.getValidPeriodCount() != editedRatingCurve.getValidPeriodCount()) return true;
        if(!originalRatingCurve.getRatingCurveType().equals(editedRatingCurve.getRatingCurveType())) return true;
        if(originalRatingCurve.getReversible() != editedRatingCurve.getReversible()) return true;
        if(!(originalRatingCurve.getRatingCurveId() == null ? editedRatingCurve.getRatingCurveId() == null : originalRatingCurve.getRatingCurveId().equals(editedRatingCurve.getRatingCurveId()))) return true;

        // The location id is compared even when ratingCurveId is the identifying key, so moving a
        // curve to another location counts as a change.
        if(!originalRatingCurve.getLocation().getLocationId().equals(editedRatingCurve.getLocation().getLocationId())) return true;

        // Validity periods are paired by position, so two identical periods in swapped order count
        // as a change; start and end dates are compared null-safely.
        for(int i = 0; i < originalRatingCurve.getValidPeriod().length; i++) {
            ValidPeriodComplexType original = originalRatingCurve.getValidPeriod()[i];
            ValidPeriodComplexType edited = editedRatingCurve.getValidPeriod(i);
            if(!(original.getStartDate() == null ? edited.getStartDate() == null : original.getStartDate().equals(edited.getStartDate()))) return true;
            if(!(original.getEndDate() == null ? edited.getEndDate() == null : original.getEndDate().equals(edited.getEndDate()))) return true;
        }

        // Equations are also paired by position; flag and level bounds are checked before the
        // equation body.
        for(int i = 0; i < originalRatingCurve.getRatingCurveEquation().length; i++) {
            RatingCurveEquationComplexType original = originalRatingCurve.getRatingCurveEquation(i);
            RatingCurveEquationComplexType edited = editedRatingCurve.getRatingCurveEquation(i);
            if(original.getFlag() != edited.getFlag()) return true;
            if(original.getLowerLevel() != edited.getLowerLevel()) return true;
            if(original.getUpperLevel() != edited.getUpperLevel()) return true;

            // An equation holds one of two choice shapes, and the original's shape decides which
            // one is compared. If the edited copy lacks that shape, it counts as changed. If the
            // original has neither shape, only the flag and levels are compared.
            if(original.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence() != null) {
                RatingCurveEquationComplexTypeChoiceSequence originalEquation = original.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence();
                RatingCurveEquationComplexTypeChoiceSequence editedEquation = edited.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence();
                if(editedEquation == null) return true;

                if(originalEquation.getA() != editedEquation.getA()) return true;
                if(originalEquation.getB() != editedEquation.getB()) return true;
                if(originalEquation.getC() != editedEquation.getC()) return true;
                if(originalEquation.getEquation() != editedEquation.getEquation()) return true;

            } else if(original.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence2() != null) {
                RatingCurveEquationComplexTypeChoiceSequence2 originalEquation = original.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence2();
                RatingCurveEquationComplexTypeChoiceSequence2 editedEquation = edited.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence2();
                if(editedEquation == null) return true;
                // Comparing coefficient counts first keeps j in range when the edited coefficients
                // are read below.
                if(originalEquation.getCoefficientCount() != editedEquation.getCoefficientCount()) return true;
                if(!originalEquation.getUserDefinedEquation().equals(editedEquation.getUserDefinedEquation())) return true;
                if(!(originalEquation.getInputVariable() == null ? editedEquation.getInputVariable() == null : originalEquation.getInputVariable().equals(editedEquation.getInputVariable()))) return true;
                if(!(originalEquation.getReverseEquationInputVariable() == null ? editedEquation.getReverseEquationInputVariable() == null : originalEquation.getReverseEquationInputVariable().equals(editedEquation.getReverseEquationInputVariable()))) return true;
                if(!(originalEquation.getReverseUserDefinedEquation() == null ? editedEquation.getReverseUserDefinedEquation() == null : originalEquation.getReverseUserDefinedEquation().equals(editedEquation.getReverseUserDefinedEquation()))) return true;

                // Coefficients are paired by position, with the id compared before the value.
                for(int j = 0; j < originalEquation.getCoefficient().length; j++) {
                    RatingCurveEquationCoefficientComplexType originalCoefficient = originalEquation.getCoefficient(j);
                    RatingCurveEquationCoefficientComplexType editedCoefficient = editedEquation.getCoefficient(j);
                   if(!originalCoefficient.getId().equals(editedCoefficient.getId())) return true;
                   if(originalCoefficient.getValue() != editedCoefficient.getValue()) return true;
                }
            }

        }

        // The description is checked last, after all the structural checks.
        if(!(originalRatingCurve.getDescription() == null ? editedRatingCurve.getDescription() == null : originalRatingCurve.getDescription().equals(editedRatingCurve.getDescription()))) return true;

        // False is reached only when every check above found the two copies matching.
        return false;
    }
}
