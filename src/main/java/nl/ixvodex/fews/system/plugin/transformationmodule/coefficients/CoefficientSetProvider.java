/*
 * Picks the coefficient set valid at a given time by scanning the list in order and returning the
 * first match, so with overlapping windows the earlier set wins; no match or an empty list gives
 * null.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public class CoefficientSetProvider {
	
	private final List<CoefficientSet> coefficientSets;
	
	public CoefficientSetProvider(ArrayList<CoefficientSet> coefficientSets) {
        this.coefficientSets = coefficientSets;
	}

	public CoefficientSet retrieveValidCoefficientSet(long time)
			throws WorkflowPluginException {
		int n = coefficientSets.size();
		for(int i = 0; i<n ;i++) {
			CoefficientSet coefficientSet = this.coefficientSets.get(i);
			if(coefficientSet.isValid(time))
				return coefficientSet;
		}
        return null;
	}
}
