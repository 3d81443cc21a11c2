/*
 * Wraps the castor-generated MCRM state parameter element in the shared Midlands parameter holder
 * and returns it cast back to that specific type.
 */
package nl.ixvodex.fews.nffs.adapter.mcrm;

import nl.ixvodex.fews.castor.McrmStateParametersComplexType;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsParameters;

public class McrmStateParameters extends MidlandsParameters {

    public McrmStateParameters(McrmStateParametersComplexType parameters) {
        super(parameters);
    }

    public McrmStateParametersComplexType getParameters() {
        return (McrmStateParametersComplexType) parameters;
    }

}
