package nl.ixvodex.fews.system.data.config.region.deprecated;

/**
 * Two-way numeric conversion. getLastFlag reports which function served the most recent
 * conversion.
 */
@Deprecated
public interface DeprecatedConverter {

    double convert(double value);

    double reverseConvert(double convertedValue);

    boolean isReversible();

    void setExtrapolationAllowed(boolean extrapolate);

    boolean isExtrapolationAllowed();
    
    /**
     * Return identifier of most recent function that was used to calculate a converted value.
     * @return identifier of most recent function that was used to calculate a converted value.
     */
    int getLastFlag();

}
