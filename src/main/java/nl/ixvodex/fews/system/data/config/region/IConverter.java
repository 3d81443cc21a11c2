/*
 * Declares a float-to-float conversion with an optional reverse direction, which callers can query
 * through isReversable, plus a settable extrapolation flag.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface IConverter {
	float convert(float v);
	float reverseConvert(float v);
	boolean isReversable();

    void setExtrapolationAllowed(boolean extrapolationAllowed);
    boolean isExtrapolationAllowed();
}
