/*
 * Describes a physical dimension as integer exponents of the seven SI base quantities, together
 * with a display name. The base factories make a dimension with a single non-zero exponent.
 * combine adds the exponents of several dimensions, and Predefined builds common derived
 * dimensions that way. createFromCastor copies the exponents straight from config. Equality and
 * the hash use only the exponents and never the name, so two dimensions with different names but
 * the same exponents are equal. The hash is computed once, in the constructor.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.DimensionComplexType;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class Dimension implements FastEquals<Dimension> {

    public interface Predefined {
        /**
         * With no factors, combine leaves every exponent at zero.
         */
        Dimension DIMENSIONLESS = combine("dimensionless");

        Dimension LENGTH = length(1);
        Dimension MASS = mass(1);
        Dimension TIME = time(1);
        Dimension TEMPERATURE = temperature(1);
        Dimension ELECTRIC_CURRENT = electricCurrent(1);
        Dimension AMOUNT_OF_SUBSTANCE = amountOfSubstance(1);
        Dimension LUMINOUS_INTENSITY = luminousIntensity(1);

        /**
         * LENGTH contributes length 1 and time(-1) contributes time -1, so VELOCITY has length 1,
         * time -1 and all other exponents 0.
         */
        Dimension VELOCITY = combine("velocity", LENGTH, time(-1));
        Dimension FREQUENCY = combine("frequency", time(-1));
        Dimension ACCELERATION = combine("acceleration", LENGTH, time(-2));
        /**
         * length(3) and time(-1) give length 3, time -1.
         */
        Dimension DISCHARGE = combine("discharge", length(3), time(-1));
        Dimension MOMENTUM = combine("momentum", MASS, LENGTH, time(-1));
        Dimension FORCE = combine("force", MASS, LENGTH, time(-2));
        Dimension PRESSURE = combine("pressure", MASS, length(-1), time(-2));
        Dimension MASS_FLUX = combine("mass flux", MASS, length(-2), time(-1));
        Dimension VOLUMETRIC_FLUX = combine("volumetric flux", LENGTH, time(-1));
        Dimension ENERGY_FLUX = combine("energyFlux", MASS, time(-3));
        Dimension SURFACE_TENSION = combine("surface tension", MASS, time(-2));

        Dimension ENERGY = combine("energy", MASS, length(2), time(-2));
        Dimension POWER = combine("power", MASS, length(2), time(-3));
        Dimension MASS_DENSITY = combine("massDensity", MASS, length(-3));
        Dimension VISCOSITY = combine("viscosity", MASS, length(-1), time(-1));
        Dimension AREA = combine("area", length(2));
        Dimension VOLUME = combine("volume", length(3));
        Dimension ENTROPY = combine("entropy", MASS, length(2), time(-2), temperature(-1));

        Dimension ELECTRIC_CHARGE = combine("electric charge", electricCurrent(1), time(1));
        Dimension ELECTRIC_FIELD = combine("electricField", MASS, length(1), time(-3), electricCurrent(-1));
        Dimension MAGNETIC_FIELD = combine("magneticField", MASS, time(-2), electricCurrent(-1));
    }

    public static Dimension createFromCastor(DimensionComplexType castorDimension) {
        return get(
                castorDimension.getName(),
                castorDimension.getLength(),
                castorDimension.getMass(),
                castorDimension.getTime(),
                castorDimension.getTemperature(),
                castorDimension.getElectricCurrent(),
                castorDimension.getAmountOfSubstance(),
                castorDimension.getLuminousIntensity()
        );
    }

    /**
     * Sums each exponent over all factors and labels the result with the given name; the factors'
     * own names are dropped. For example, FORCE = MASS + LENGTH + time(-2) gives mass 1, length 1,
     * time -2.
     */
    private static Dimension combine(String name, Dimension... dimensions) {
        int length = 0;
        int mass = 0;
        int time = 0;
        int temperature = 0;
        int electricCurrent = 0;
        int amountOfSubstance = 0;
        int luminousIntensity = 0;

        for (Dimension dimension : dimensions) {
            length += dimension.length;
            mass += dimension.mass;
            time += dimension.time;
            temperature += dimension.temperature;
            electricCurrent += dimension.electricCurrent;
            amountOfSubstance += dimension.amountOfSubstance;
            luminousIntensity += dimension.luminousIntensity;
        }
        return get(name, length, mass, time, temperature, electricCurrent, amountOfSubstance, luminousIntensity);
    }

    private static Dimension length(int exponent) {
        // The exponent text is left out when the exponent is 1, so length(1) is named just
        // "length"; the other base factories follow the same rule.
        String exponentText = getExp(exponent);
        String name = String.format("length%s", exponentText);
        return new Dimension(name, exponent, 0, 0, 0, 0, 0, 0);
    }

    private static Dimension mass(int exponent) {
        String exponentText = getExp(exponent);
        String name = String.format("mass%s", exponentText);
        return get(name, 0, exponent, 0, 0, 0, 0, 0);
    }

    private static Dimension time(int exponent) {
        String exponentText = getExp(exponent);
        String name = String.format("time%s", exponentText);
        return get(name, 0, 0, exponent, 0, 0, 0, 0);
    }

    private static Dimension temperature(int exponent) {
        String exponentText = getExp(exponent);
        String name = String.format("temperature%s", exponentText);
        return get(name, 0, 0, 0, exponent, 0, 0, 0);
    }

    private static Dimension electricCurrent(int exponent) {
        String exponentText = getExp(exponent);
        String name = String.format("electricCurrent%s", exponentText);
        return get(name, 0, 0, 0, 0, exponent, 0, 0);
    }

    private static Dimension amountOfSubstance(int exponent) {
        String exponentText = getExp(exponent);
        String name = String.format("amountOfSubstance%s", exponentText);
        return get(name, 0, 0, 0, 0, 0, exponent, 0);
    }

    private static Dimension luminousIntensity(int exponent) {
        String exponentText = getExp(exponent);
        String name = String.format("luminousIntensity%s", exponentText);
        return get(name, 0, 0, 0, 0, 0, 0, exponent);
    }

    private static String getExp(int exponent) {
        return exponent == 1 ? "" : TextUtils.toString(exponent);
    }

    private static Dimension get(String name, int length, int mass, int time, int temperature, int electricCurrent, int amountOfSubstance, int luminousIntensity) {
        return new Dimension(name, length, mass, time, temperature, electricCurrent, amountOfSubstance, luminousIntensity);
    }

    /**
     * UNKNOWN also has all-zero exponents, so equals treats it as equal to DIMENSIONLESS even
     * though the names differ.
     */
    public static final Dimension UNKNOWN = combine("unknown");

    /**
     * The name is for display only and takes no part in equality or the hash.
     */
    private final String name;

    private final int length;
    private final int mass;
    private final int time;

    private final int temperature;
    private final int electricCurrent;
    private final int amountOfSubstance;
    private final int luminousIntensity;

    /**
     * The hash is cached because every fastEquals call compares it first.
     */
    private final int hashCode;

    private Dimension(String name, int length, int mass, int time, int temperature, int electricCurrent, int amountOfSubstance, int luminousIntensity) {
        this.name = name;
        this.length = length;
        this.mass = mass;
        this.time = time;
        this.temperature = temperature;
        this.electricCurrent = electricCurrent;
        this.amountOfSubstance = amountOfSubstance;
        this.luminousIntensity = luminousIntensity;
        // Folds the exponents with base 31 in the order length, mass, time, temperature, electric
        // current, amount of substance, luminous intensity. For VELOCITY (length 1, time -1) the
        // steps are 31, then 31*31-1 = 960, then 29760, 922560, 28599360, and finally 886580160.
        int hashCode = 31 * (31 * (31 * (31 * (31 * (31 * length + mass)
                        + time) + temperature) + electricCurrent) + amountOfSubstance) + luminousIntensity;
        // A hash of zero is stored as 1, so a dimension with all-zero exponents hashes to 1.
        this.hashCode = hashCode==0 ? 1 : hashCode;
    }

    public String getName() {
        return name;
    }

    public int getLength() {
        return length;
    }

    public int getMass() {
        return mass;
    }

    public int getTime() {
        return time;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getElectricCurrent() {
        return electricCurrent;
    }

    public int getAmountOfSubstance() {
        return amountOfSubstance;
    }

    public int getLuminousIntensity() {
        return luminousIntensity;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Any Dimension goes to fastEquals; any other type, or null, gives false.
        return obj instanceof Dimension && fastEquals((Dimension)obj);
    }

    @Override
    public boolean fastEquals(@Nullable Dimension that) {
        if (this == that) return true;
        if (that == null) return false;
        // Equal exponents always give equal cached hashes, so this early exit never rejects an
        // equal pair.
        if (hashCode() != that.hashCode()) return false;

        // The name is not compared, only the seven exponents.
        if (amountOfSubstance != that.amountOfSubstance) return false;
        if (electricCurrent != that.electricCurrent) return false;
        if (length != that.length) return false;
        if (luminousIntensity != that.luminousIntensity) return false;
        if (mass != that.mass) return false;
        if (temperature != that.temperature) return false;
        if (time != that.time) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}
