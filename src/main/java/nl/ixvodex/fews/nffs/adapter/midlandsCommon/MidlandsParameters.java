/*
 * Wraps one required parameters object, stored once and exposed to subclasses and same-package
 * code.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

public class MidlandsParameters {

    protected final Object parameters;

    protected MidlandsParameters(Object parameters) {
        // Rejecting null here means readers of the field never need a null check.
        if (parameters == null) throw new IllegalArgumentException("Argument 'parameters' missing");
        this.parameters = parameters;
    }

}
