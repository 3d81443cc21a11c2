/*
 * Maps a double forward and, when isReversable is true, back, with a switch for extrapolation.
 */
package nl.ixvodex.fews.util.converter;

public interface Converter
{

    double convert(double input);

    double reverseConvert(double input);

    boolean isReversable();

    void setExtrapolationAllowed(boolean extrapolate);
    
    boolean isExtrapolationAllowed();
}
