/*
 * Holds one parameter group's settings: type, dimension, storage and display units, value
 * resolution and datum flag, plus the Parameters that belong to it. createParameterGroup reads a
 * parsed config element, resolves the display unit conversion, and builds the group before its
 * parameters, because each Parameter keeps a reference to its group. It then registers each
 * parameter in a map shared by the caller to catch duplicate ids, and attaches the ones that
 * survive through init. A faulty parameter is logged and dropped, while an unknown parameter type
 * aborts the whole group. Equality and hashing use the id.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Map;

import nl.ixvodex.fews.castor.ParameterComplexType;
import nl.ixvodex.fews.castor.ParameterGroupComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.ParameterType;

import org.apache.log4j.Logger;

public final class ParameterGroup implements Identifiable {
    private static final Logger log = Logger.getLogger(ParameterGroup.class);
    /**
     * Built with the private constructor, so NONE has a null id and unit and skips the null checks
     * of the public constructor.
     */
    public static final ParameterGroup NONE = new ParameterGroup();

    private final String id;
    private final String name;
    private final String description;
    private final ParameterType parameterType;
    private final Dimension dimension;
    private final String unit;
    private final String displayUnit;
    private final UnitConversion displayUnitConversion;
    private final UnitConversions configUnitConversions;
    private final float valueResolution;
    /**
     * Assigned once by init after the parameters are created; it stays null for groups built
     * directly through the public constructor.
     */
    private Parameters parameters = null;
    private String toString = null;
    private boolean hasDatum;

    /**
     * parameterMap is shared across calls and is filled here; an id already in it keeps its first
     * registered parameter.
     */
    public static ParameterGroup createParameterGroup(ParameterGroupComplexType castor, ConfigFile configFile, Map<String, Parameter> parameterMap, UnitConversions displayUnitConversions, UnitConversions configUnitConversions) throws DataStoreException {
        if (castor == null) throw new NullPointerException("argument castor");
        final String id = castor.getId();
        String name = castor.getName();
        // A missing name falls back to the id.
        if (name == null || id.equals(name)) name = id;
        String description = castor.getDescription();
        if (description == null) description = "";

        final String parameterTypeName = castor.getParameterType().toString();
        final ParameterType parameterType = ParameterType.get(parameterTypeName);
        // An unknown parameter type throws instead of being logged, so no group is returned.
        if (parameterType == null) throw new RuntimeException("Parameter type does not exist, please repair schema:" + parameterTypeName);

        final Dimension dimension = castor.getDimension() == null
                ? Dimension.UNKNOWN
                : Dimension.createFromCastor(castor.getDimension());

        final String unit = castor.getUnit();
        String displayUnit;
        final UnitConversion displayUnitConverter;

        // A display conversion is looked up only when both a display unit and a conversions table
        // are given. Otherwise the display unit equals the storage unit and there is no converter.
        if (castor.getDisplayUnit() != null && displayUnitConversions != null) {
            displayUnit = castor.getDisplayUnit();
            displayUnitConverter = displayUnitConversions.getExistingUnitConverter(unit, displayUnit);
            // If no conversion is found, the display unit falls back to the storage unit and the
            // converter stays null, so display values match stored values.
            if (displayUnitConverter == null) {
                log.error("Config.Error: Unit conversion from " + unit + " to " + displayUnit + " not found in " + displayUnitConversions.getDescriptor());
                // Use value in current unit
                displayUnit = unit;
            }
        } else {
            if (castor.getDisplayUnit() != null)
                log.error("Config.Error: When specifying display unit " + castor.getDisplayUnit() + " the displayUnitConversionsId should also be specified" +
                        '\n' + configFile);
            displayUnit = unit;
            displayUnitConverter = null;
        }

        final boolean hasDatum = castor.getUsesDatum();

        // NaN marks "no resolution configured" and is checked later by
        // getDisplayFractionDigitCount.
        final float valueResolution = castor.hasValueResolution() ? (float) castor.getValueResolution() : Float.NaN;

        final ParameterGroup res = new ParameterGroup(id, name, description, parameterType, dimension, unit, displayUnit, displayUnitConverter, configUnitConversions, valueResolution, hasDatum);

        // Sized for every configured entry; j counts the accepted ones packed at the front.
        final Parameter[] parameters = new Parameter[castor.getParameterCount()];
        int j = 0;
        for (int i = 0, n = castor.getParameterCount(); i < n; i++) {
            final ParameterComplexType parameterComplexType = castor.getParameter(i);
            try {
                final Parameter parameter = Parameter.createFromCastor(parameterComplexType, res, configFile);
                if (parameter == null) continue;

                // put returns any earlier entry for this id. That entry is put back so the first
                // definition wins, and the throw sends the duplicate to the logging catch below
                // without storing it in the array.
                final Parameter existing = parameterMap.put(parameter.getId(), parameter);
                if (existing != null) {
                    parameterMap.put(parameter.getId(), existing);
                    throw new Exception("Duplicate parameter id");
                }

                parameters[j++] = parameter;
            } catch (Exception e) {
                log.error("Config.Error: parameter id " + parameterComplexType.getId() +
                        " parameter group id " + castor.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }

        // Trims the array to the j accepted parameters before wrapping it.
        res.init(new Parameters((Parameter[]) ObjectArrayUtils.resize(parameters, j)));
        return res;
    }

    private ParameterGroup() {
        id = null;
        name = "none";
        description = "none";
        parameterType = ParameterType.INSTANTANEOUS;
        dimension = Dimension.DIMENSIONLESS;
        unit = null;
        displayUnit = null;
        displayUnitConversion = null;
        configUnitConversions = null;
        valueResolution = Float.NaN;
        hasDatum = false;
    }

    /**
     * dimension, displayUnit and both conversion arguments may be null; the other reference
     * arguments are required.
     */
    public ParameterGroup(String id, String name, String description, ParameterType parameterType, Dimension dimension, String unit, String displayUnit, UnitConversion displayUnitConversion, UnitConversions configUnitConversions, float valueResolution, boolean hasDatum) {
        if (id == null) throw new NullPointerException("argument id");
        if (name == null) throw new NullPointerException("argument name");
        if (description == null) throw new NullPointerException("argument description");
        if (parameterType == null) throw new NullPointerException("argument parameterType");
        if (unit == null) throw new NullPointerException("argument unit");
        this.id = id;
        this.name = name;
        this.description = description;
        this.parameterType = parameterType;
        this.dimension = dimension;
        this.unit = unit;
        this.displayUnit = displayUnit;
        this.displayUnitConversion = displayUnitConversion;
        this.configUnitConversions = configUnitConversions;
        this.valueResolution = valueResolution;

        this.hasDatum = hasDatum;
    }

    /**
     * Private and called only from createParameterGroup, once the parameters exist.
     */
    private void init(Parameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ParameterType getParameterType() {
        return parameterType;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public String getUnit() {
        return unit;
    }

    public String getDisplayUnit() {
        return displayUnit;
    }

    public UnitConversion getDisplayUnitConversion() {
        return displayUnitConversion;
    }

    public UnitConversions getConfigUnitConversions() {
        return configUnitConversions;
    }

    public float getValueResolution() {
        return valueResolution;
    }

    /**
     * Scales the stored resolution into the display unit by the conversion's multiplier; a NaN
     * resolution stays NaN.
     */
    public float getDisplayValueResolution() {
        if (displayUnitConversion == null) return valueResolution;
        return valueResolution * displayUnitConversion.getMultiplier();
    }

    /**
     * Returns ceil(log10(1 / resolution)): 0.25 gives log10(4) ≈ 0.60, which rounds up to 1 digit.
     * A resolution of 1 or more gives 0, and NaN returns the given default.
     */
    public int getDisplayFractionDigitCount(int defaultFractionDigitCount) {
        final float valueResolution = this.getDisplayValueResolution();
        if (Float.isNaN(valueResolution)) return defaultFractionDigitCount;
        if (valueResolution >= 1) return 0;
        return (int) Math.ceil(Math.log(1 / valueResolution) / Math.log(10));
    }

    public String getDescription() {
        return description;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public boolean hasDatum() {
        return hasDatum;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing hashes first rejects most unequal objects cheaply; NONE hashes to 0.
        if (hashCode() != o.hashCode()) return false;
        if (ParameterGroup.class != o.getClass()) return false;
        return equals((ParameterGroup) o);
    }

    public boolean equals(final ParameterGroup o) {
        if (this == o) return true;
        if (o == null) return false;
        return TextUtils.equals(id, o.id);
    }

    @Override
    public int hashCode() {
        // Guards against dereferencing NONE's null id.
        if (this == NONE) return 0;
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Cached on first call. For NONE the name "none" differs from the null id, so it renders
        // as "none (null)".
        if (toString == null) {
            if (name.equals(id)) toString = id;
            else toString = name + " (" + id + ')';
        }
        return toString;
    }

}
