/*
 * Stores one linear conversion between two unit types, output = input × multiplier + increment,
 * with a flag saying whether a datum is converted too; convert applies it and invertConvert undoes
 * it.
 */
package nl.ixvodex.fews.system.data.config.unitConversions;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Clasz;

@Immutable
public final class UnitConversion {

    public static final Clasz<UnitConversion> clasz = Clasz.get(UnitConversion.class);

    private final String inputUnitType;
    private final String outputUnitType;
    private final float multiplier;
    private final float increment;
    private final boolean convertDatum;

    public UnitConversion(String inputUnitType, String outputUnitType, float multiplier, float increment, boolean convertDatum) {
        this.inputUnitType = inputUnitType;
        this.outputUnitType = outputUnitType;
        this.multiplier = multiplier;
        this.increment = increment;
        this.convertDatum = convertDatum;
    }

    public String getInputUnitType() {
        return inputUnitType;
    }

    public float getMultiplier() {
        return multiplier;
    }

    public String getOutputUnitType() {
        return outputUnitType;
    }

    public float getIncrement() {
        return increment;
    }

    /**
     * Example: with multiplier 1.8 and increment 32, convert(100) gives 100 × 1.8 + 32 = 212.
     */
    public float convert(float input) {
        return (input * multiplier) + increment;
    }

    /**
     * Reverses convert: (212 − 32) / 1.8 gives 100 for the example above; a multiplier of 0 yields
     * infinity or NaN under float division.
     */
    public float invertConvert(float input) {
        return (input - increment) / multiplier;
    }

    public boolean convertDatum() {
        return convertDatum;
    }

    @Override
    public String toString() {
        return String.format("Input unit: %s, output unit: %s", inputUnitType, outputUnitType);
    }
}
