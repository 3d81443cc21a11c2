/*
 * Translates input quality flags into integer or named output flags, using one parsed
 * flag-conversion configuration. The constructor indexes every conversion entry by its input flag
 * text and, when that text parses as an integer, also by its integer value. Lookups try the
 * integer index first, then the text index, then the configured default output flag, then the
 * input itself. The descriptor is kept so that a list of these can be keyed by it.
 */
package nl.ixvodex.fews.system.data.config.flagConversions;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.FlagConversionComplexType;
import nl.ixvodex.fews.castor.FlagConversionsComplexType;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor;
import nl.ixvodex.util.IntMap;

public class FlagConversions {

    private final FlagConversionsDescriptor descriptor;
    private final Map<String, FlagConversionComplexType> map = new HashMap<String, FlagConversionComplexType>();
    private final IntMap<FlagConversionComplexType> intMap = new IntMap<FlagConversionComplexType>();
    private FlagConversionsComplexType flagConversions;

    public FlagConversions(FlagConversionsDescriptor descriptor, FlagConversionsComplexType flagConversionsComplexType) {
        if (flagConversionsComplexType == null) {
            throw new IllegalArgumentException("Argument 'flagConversionsComplexType' missing");
        }
        this.flagConversions = flagConversionsComplexType;
        // loadFlagConversions reads the flagConversions field, so that field must be assigned
        // before this call.
        loadFlagConversions();
        this.descriptor = descriptor;
    }

    /**
     * An input flag "3" goes into intMap under 3 and into map under "3"; an input flag such as
     * "good" goes only into map. If two entries share an input flag, the later one replaces the
     * earlier in map.
     */
    private void loadFlagConversions() {
        FlagConversionComplexType[] flagConversion = flagConversions.getFlagConversion();
        for (int i=0; i < flagConversion.length; i++) {
            String value = flagConversion[i].getInputFlag().getValue();
            try {
                int intValue = Integer.parseInt(value);
                intMap.put(intValue, flagConversion[i]);
            }
            catch (NumberFormatException e) {
                // 'parse exception' is ignored ...
            }
            // This line is after the try block, so non-numeric input flags are still registered by
            // their text.
            map.put(value, flagConversion[i]);
        }
    }

    /**
     * A matching output flag must be numeric text, or Integer.parseInt throws
     * NumberFormatException to the caller.
     */
    public int convert(int inputFlag) {
        FlagConversionComplexType flagConversion = intMap.get(inputFlag);
        if (flagConversion == null) {
            // If 7 has no integer entry, the lookup becomes map.get("7"). That can still fail over
            // to the default flag or to 7 itself.
            return convert(String.valueOf(inputFlag));
        }
        return Integer.parseInt(flagConversion.getOutputFlag().getValue());
    }

    /**
     * The order is: the text entry, then the default output flag, then the input parsed as an int,
     * then -1. With no entry and no default, "12" gives 12 and "abc" gives -1.
     */
    public int convert(String inputFlag) {
        FlagConversionComplexType flagConversion = map.get(inputFlag);
        if (flagConversion == null) {
            if (flagConversions.getDefaultOuputFlag() != null) {
                return flagConversions.getDefaultOuputFlag().getValue();
            }
            try {
                return Integer.parseInt(inputFlag);
            }
            catch (NumberFormatException e) {
                // 'parse exception' is ignored ...
            }
            return -1;
        }
        return Integer.parseInt(flagConversion.getOutputFlag().getValue());
    }

    /**
     * As convert(int), but the output flag as written in the config (a name or a number).
     */
    public String convertToName(int inputFlag) {
        FlagConversionComplexType flagConversion = intMap.get(inputFlag);
        if (flagConversion == null) flagConversion = map.get(String.valueOf(inputFlag));
        // With no entry at all, this returns the numeric fallback from convert as text: either the
        // default flag or the input number.
        if (flagConversion == null) return String.valueOf(convert(inputFlag));
        return flagConversion.getOutputFlag().getValue();
    }

    public int missingValuesFlag() {
        return flagConversions.getMissingValueFlag().getValue();
    }

    public FlagConversionsDescriptor getDescriptor() {
        return descriptor;
    }

}
