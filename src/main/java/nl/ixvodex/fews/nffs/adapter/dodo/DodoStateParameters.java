/*
 * Wraps a DodoStateParametersComplexType in the shared MidlandsParameters base, and getParameters
 * casts the value held by the base back to that type.
 */
package nl.ixvodex.fews.nffs.adapter.dodo;

import nl.ixvodex.fews.castor.DodoStateParametersComplexType;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsParameters;

public class DodoStateParameters extends MidlandsParameters {
    public DodoStateParameters(DodoStateParametersComplexType in) {
        super(in);
    }

    public DodoStateParametersComplexType getParameters() {
        return (DodoStateParametersComplexType) parameters;
    }

}
