/*
 * Wraps the castor-generated MCRM parameter element in the shared Midlands parameter holder and
 * returns it with its specific type.
 */
package nl.ixvodex.fews.nffs.adapter.mcrm;

import nl.ixvodex.fews.castor.McrmParametersComplexType;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsParameters;

public class McrmParameters extends MidlandsParameters {

    public McrmParameters(McrmParametersComplexType parameters) {
        super(parameters);
    }

    public McrmParametersComplexType getParameters() {
        return (McrmParametersComplexType) parameters;
    }

}
