package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.RatingCurvesComplexType;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Makes sure the context holds the rating curves under the key RatingCurvesComplexType.class, so the commands after it
 * can work on it. A value already in the context is kept.
 */
public class CheckRatingCurvesCommand implements Command {

    private final RatingCurvesComplexType value;

    public CheckRatingCurvesCommand(RatingCurvesComplexType value) {
        assert value != null;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public boolean execute(Context context) throws Exception {
        if (context.get(RatingCurvesComplexType.class) == null) {
            context.put(RatingCurvesComplexType.class, value);
        }
        return false;
    }
}
