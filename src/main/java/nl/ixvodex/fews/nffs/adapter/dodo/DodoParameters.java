/*
 * Wraps a DodoParametersComplexType in the shared MidlandsParameters base, and getParameters casts
 * the value held by the base back to that type.
 */
package nl.ixvodex.fews.nffs.adapter.dodo;

import nl.ixvodex.fews.castor.DodoParametersComplexType;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsParameters;

public class DodoParameters extends MidlandsParameters {
    public DodoParameters(DodoParametersComplexType in) {
        super(in);
    }

    public DodoParametersComplexType getParameters() {
        return (DodoParametersComplexType) parameters;
    }

}
