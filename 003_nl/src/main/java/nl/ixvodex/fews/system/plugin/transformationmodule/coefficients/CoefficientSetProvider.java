package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.ObjectUtils;

/**
 * Returns the coefficient set in a period from a list.
 * 
 */
public class CoefficientSetProvider {

    private final List<CoefficientSet> coefficientSets;

    public CoefficientSetProvider(ArrayList<CoefficientSet> coefficientSets) {
         this.coefficientSets = ObjectUtils.unsafe(coefficientSets);
    }

    /**
     * Returns a valid coefficientSet from the list of coefficientSets.
     * 
     * @param currentTime Time to check the valid coefficient set.
     * @return A valid coefficientSet or null if no coefficientSet was valid.
     * @throws Exception Any exception that has occurred.
     */
    public CoefficientSet retrieveValidCoefficientSet(long currentTime) throws Exception {

        // The first valid set in list order wins, so when periods overlap, earlier entries take
        // precedence. The result is null when no set covers the time.
        for (int i = 0,l=coefficientSets.size(); i < l; i++) {
            CoefficientSet coefficientSet = coefficientSets.get(i);
            if (coefficientSet.isValid(currentTime)) {
                return coefficientSet;
            }
        }
        return null;
    }
}
