/*
 * Represents a physical dimension as integer exponents of seven base quantities plus a display
 * name. Each base factory sets one exponent, and combine adds up the exponents of any number of
 * dimensions. The named constants are built this way at class load, and createFromCastor takes the
 * exponents from configuration. Equality and hashing look only at the exponents, so differently
 * named dimensions with the same exponents are equal, and the hash is computed once and cached.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.DimensionComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;

public final class Dimension
{
    /**
     * combine with no parts gives all-zero exponents, so UNKNOWN compares equal to DIMENSIONLESS;
     * the names differ, but equals ignores them.
     */
    public static final Dimension DIMENSIONLESS = combine("dimensionless");
    public static final Dimension UNKNOWN = combine("unknown");

    /**
     * The predefined dimensions as the region classes name them.
     */
    public interface Predefined {
        Dimension DIMENSIONLESS = Dimension.DIMENSIONLESS;
    }

    /**
     * Exponent 1 gives the bare base name, such as "length".
     */
    public static final Dimension LENGTH = length(1);
    public static final Dimension MASS = mass(1);
    public static final Dimension TIME = time(1);
    public static final Dimension TEMPERATURE = temperature(1);
    public static final Dimension ELECTRIC_CURRENT = electricCurrent(1);
    public static final Dimension AMOUNT_OF_SUBSTANCE = amountOfSubstance(1);
    public static final Dimension LUMINOUS_INTENSITY = luminousIntensity(1);

    /**
     * length(1) plus time(-1) gives length exponent 1 and time exponent -1. VOLUMETRIC_FLUX below
     * has the same exponents and is therefore equal to VELOCITY.
     */
    public static final Dimension VELOCITY = combine("velocity", length(1), time(-1));
    public static final Dimension FREQUENCY = combine("frequency", time(-1));
    public static final Dimension ACCELERATION = combine("acceleration", length(1), time(-2));
    /**
     * length(3) and time(-1) sum to length 3 and time -1, with every other exponent zero.
     */
    public static final Dimension DISCHARGE = combine("discharge", length(3), time(-1));
    public static final Dimension MOMENTUM = combine("momentum", mass(1), length(1), time(-1));
    public static final Dimension FORCE = combine("force", mass(1), length(1), time(-2));
    public static final Dimension PRESSURE = combine("pressure", mass(1), length(-1), time(-2));
    public static final Dimension MASS_FLUX = combine("mass flux", mass(1), length(-2), time(-1));
    public static final Dimension VOLUMETRIC_FLUX = combine("volumetric flux", length(1), time(-1));
    public static final Dimension ENERGY_FLUX = combine("energyFlux", mass(1), time(-3));
    public static final Dimension SURFACE_TENSION = combine("surface tension", mass(1), time(-2));
    public static final Dimension ENERGY = combine("energy", mass(1), length(2), time(-2));
    public static final Dimension POWER = combine("power", mass(1), length(2), time(-3));
    public static final Dimension MASS_DENSITY = combine("massDensity", mass(1), length(-3));
    public static final Dimension VISCOSITY = combine("viscosity", mass(1), length(-1), time(-1));
    public static final Dimension AREA = combine("area", length(2));
    public static final Dimension VOLUME = combine("volume", length(3));
    public static final Dimension ENTROPY = combine("entropy", mass(1), length(2), time(-2), temperature(-1));
    public static final Dimension ELECTRIC_CHARGE = combine("electric charge", electricCurrent(1), time(1));
    public static final Dimension ELECTRIC_FIELD = combine("electricField", mass(1), length(1), time(-3), electricCurrent(-1));
    public static final Dimension MAGNETIC_FIELD = combine("magneticField", mass(1), time(-2), electricCurrent(-1));

    /**
     * Takes the name and all seven exponents as configured; a null castor fails with
     * NullPointerException on the first getter.
     */
    public static Dimension createFromCastor(final DimensionComplexType castor) throws DataStoreException
    {
        return get(castor.getName(),
            castor.getLength(),
            castor.getMass(),
            castor.getTime(),
            castor.getTemperature(),
            castor.getElectricCurrent(),
            castor.getAmountOfSubstance(),
            castor.getLuminousIntensity());        
    }

    /**
     * Sums each exponent over the parts, and the given name replaces the parts' names. Passing the
     * same part twice doubles it, so combine("area", length(1), length(1)) equals AREA. With no
     * parts, every exponent stays zero.
     */
    public static Dimension combine(final String name, final Dimension... dimensions)
    {
        int length = 0;
        int mass = 0;
        int time = 0;
        int temperature = 0;
        int electricCurrent = 0;
        int amountOfSubstance = 0;
        int luminousIntensity = 0;
        for(Dimension dimension : dimensions)
        {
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

    /**
     * Each base factory sets one exponent and leaves the other six at zero; the name is the
     * quantity followed by any exponent other than 1.
     */
    public static Dimension length(final int length)
    {
        final String name = "length"+getExp(length);
        final int mass = 0;
        final int time = 0;
        final int temperature = 0;
        final int electricCurrent = 0;
        final int amountOfSubstance = 0;
        final int luminousIntensity = 0;
        return new Dimension(name, length, mass, time, temperature, electricCurrent, amountOfSubstance, luminousIntensity);
    }

    public static Dimension mass(final int mass)
    {
        final String name = "mass"+getExp(mass);
        final int length = 0;
        final int time = 0;
        final int temperature = 0;
        final int electricCurrent = 0;
        final int amountOfSubstance = 0;
        final int luminousIntensity = 0;
        return get(name, length, mass, time, temperature, electricCurrent, amountOfSubstance, luminousIntensity);
    }

    public static Dimension time(final int time)
    {
        final String name = "time"+getExp(time);
        final int length = 0;
        final int mass = 0;
        final int temperature = 0;
        final int electricCurrent = 0;
        final int amountOfSubstance = 0;
        final int luminousIntensity = 0;
        return get(name, length, mass, time, temperature, electricCurrent, amountOfSubstance, luminousIntensity);
    }

    public static Dimension temperature(final int temperature)
    {
        final String name = "temperature"+getExp(temperature);
        final int length = 0;
        final int mass = 0;
        final int time = 0;
        final int electricCurrent = 0;
        final int amountOfSubstance = 0;
        final int luminousIntensity = 0;
        return get(name, length, mass, time, temperature, electricCurrent, amountOfSubstance, luminousIntensity);
    }

    public static Dimension electricCurrent(final int electricCurrent)
    {
        final String name = "electricCurrent"+getExp(electricCurrent);
        final int length = 0;
        final int mass = 0;
        final int time = 0;
        final int temperature = 0;
        final int amountOfSubstance = 0;
        final int luminousIntensity = 0;
        return get(name, length, mass, time, temperature, electricCurrent, amountOfSubstance, luminousIntensity);
    }

    public static Dimension amountOfSubstance(final int amountOfSubstance)
    {
        final String name = "amountOfSubstance"+getExp(amountOfSubstance);
        final int length = 0;
        final int mass = 0;
        final int time = 0;
        final int temperature = 0;
        final int electricCurrent = 0;
        final int luminousIntensity = 0;
        return get(name, length, mass, time, temperature, electricCurrent, amountOfSubstance, luminousIntensity);
    }

    public static Dimension luminousIntensity(final int luminousIntensity)
    {
        final String name = "luminousIntensity"+getExp(luminousIntensity);
        final int length = 0;
        final int mass = 0;
        final int time = 0;
        final int temperature = 0;
        final int electricCurrent = 0;
        final int amountOfSubstance = 0;
        return get(name, length, mass, time, temperature, electricCurrent, amountOfSubstance, luminousIntensity);
    }

    /**
     * Exponent 1 is left out of the name, and any other value is appended as is: 3 gives "3", -1
     * gives "-1", 0 gives "0".
     */
    private static String getExp(final int exp)
    {
        return exp == 1 ? "" : Integer.toString(exp);
    }

    /**
     * Single construction point for combine and most factories. Every call makes a new instance
     * and none are shared, so compare with equals rather than ==.
     */
    private static Dimension get(final String name, final int length, final int mass, final int time, final int temperature, final int electricCurrent,
        final int amountOfSubstance, final int luminousIntensity)
    {
        return new Dimension(name, length, mass, time, temperature, electricCurrent, amountOfSubstance, luminousIntensity); 
    }


    /**
     * The exponents below take part in equals and hashCode; the name does not.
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
     * Zero means not yet computed. hashCode never stores zero, so a stored value is always reused.
     */
    private transient int cachedHashCode = 0;

    private Dimension(final String name, final int length, final int mass, final int time, final int temperature, final int electricCurrent,
            final int amountOfSubstance, final int luminousIntensity)
    {
        this.name = name;
        this.length = length;
        this.mass = mass;
        this.time = time;
        this.temperature = temperature;
        this.electricCurrent = electricCurrent;
        this.amountOfSubstance = amountOfSubstance;
        this.luminousIntensity = luminousIntensity;
    }

    public String getName()
    {
        return name;
    }

    public int getLength()
    {
        return length;
    }

    public int getMass()
    {
        return mass;
    }

    public int getTime()
    {
        return time;
    }

    public int getTemperature()
    {
        return temperature;
    }

    public int getElectricCurrent()
    {
        return electricCurrent;
    }

    public int getAmountOfSubstance()
    {
        return amountOfSubstance;
    }

    public int getLuminousIntensity()
    {
        return luminousIntensity;
    }


    /**
     * Requires exactly this class. The hash check rules out most unequal exponent sets cheaply
     * before the field-by-field comparison.
     */
    public boolean equals(final Object o)
    {
        if(this == o)
            return true;
        if(o == null)
            return false;
        if(hashCode() != o.hashCode())
            return false;
        if (Dimension.class != o.getClass())
            return false;
        return equals((Dimension)o);
    }

    /**
     * Compares all seven exponents and ignores the name.
     */
    public boolean equals(final Dimension o)
    {
        if(this == o)
            return true;
        if(o == null)
            return false;
        if(hashCode() != o.hashCode())
            return false;

        if(amountOfSubstance != o.amountOfSubstance)
            return false;
        if(electricCurrent != o.electricCurrent)
            return false;
        if(length != o.length)
            return false;
        if(luminousIntensity != o.luminousIntensity)
            return false;
        if(mass != o.mass)
            return false;
        if(temperature != o.temperature)
            return false;
        if(time != o.time)
            return false;

        return true;
    }

    /**
     * Folds the exponents with factor 31, from length to luminousIntensity. For VELOCITY the steps
     * are 1, 31, 960, 29760, 922560, 28599360, 886580160. An all-zero result, as for
     * DIMENSIONLESS, becomes 1 so that zero can keep meaning uncached.
     */
    public int hashCode()
    {
        int h = cachedHashCode;
        if(h != 0)
            return h;
        h = length;
        h = 31 * h + mass;
        h = 31 * h + time;
        h = 31 * h + temperature;
        h = 31 * h + electricCurrent;
        h = 31 * h + amountOfSubstance;
        h = 31 * h + luminousIntensity;
        if(h == 0)
            h = 1;
        cachedHashCode = h;
        return h;
    }
}
