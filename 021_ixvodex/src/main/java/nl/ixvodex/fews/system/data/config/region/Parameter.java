/*
 * Holds one configured parameter, built from a parsed config element inside a ParameterGroup.
 * createFromCastor checks the id and fills in the fixed fields. Once all parameters are
 * registered, initSimulatedHistoricalParameter resolves the optional simulated historical
 * parameter by id and flags the target as referenced. Equality and hashing use the id only, while
 * ordering uses the name. NONE is a sentinel with a null id, so several methods check for it by
 * identity.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ParameterComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.ParameterType;

import org.apache.log4j.Logger;

public final class Parameter implements Comparable<Parameter> {
    private static final Logger log = Logger.getLogger(Parameter.class);
    /**
     * NONE has a null id, so hashCode and toString check for it by identity before they read id.
     */
    public static final Parameter NONE = new Parameter(null, "none", "none", ParameterGroup.NONE, null, true);

    private final String id;
    private final String name;
    private final String shortName;
    private final ParameterGroup parameterGroup;
    private final String simulatedHistoricalParameterId;
    private final boolean allowMissing;
    /**
     * Set only by initSimulatedHistoricalParameter, after the id held in
     * simulatedHistoricalParameterId has been resolved.
     */
    private Parameter simulatedHistoricalParameter = null;
    /**
     * Set on the target parameter when another parameter in the same group links to it as its
     * simulated historical parameter.
     */
    private boolean referencedBySimulatedForecastParameter = false;
    /**
     * Lazily built cache for toString; it is not serialized and is rebuilt on the next call.
     */
    private transient String toString = null;

    /**
     * Returns null, after logging, when the id contains a forbidden character; the caller skips
     * null results.
     */
    static Parameter createFromCastor(ParameterComplexType castor, ParameterGroup group, ConfigFile configFile)
            throws DataStoreException {
        if (castor == null) throw new IllegalArgumentException("castor == null");
        if (group == null) throw new IllegalArgumentException("group == null");
        final String id = TextUtils.intern(castor.getId());
        assert id != null;

        if (ParameterQualifierSetLocationIdsCompressUtils.containsSpecialChar(id)) {
            log.error("Config.Error: @#$ are not allowed in parameter id " + id + '\n' + configFile);
            return null;
        }

        final String name = TextUtils.intern(castor.getName(), id);
        final String shortName = TextUtils.intern(castor.getShortName(), id);

        // Missing values are allowed by default and only an explicit false turns them off: an
        // absent flag gives false here and allowMissing true, while an explicit false gives true
        // here and allowMissing false.
        final boolean dontAllowMissing = castor.hasAllowMissing() && !castor.getAllowMissing();
        return new Parameter(
                id,
                name,
                shortName,
                group,
                TextUtils.intern(castor.getSimulatedHistoricalParameterId()),
                !dontAllowMissing);
    }

    public static Parameter createForUnitTest(String id) {
        return createForUnitTest(id, id, ParameterType.INSTANTANEOUS);
    }

    public static Parameter createForUnitTest(String id, String name, ParameterType parameterType) {
        // The throwaway group for tests uses unit "-" and NaN resolution, and its parameter list
        // is never set.
        final ParameterGroup group = new ParameterGroup(id, name, "", parameterType, Dimension.UNKNOWN, "-", "-", null, null, Float.NaN, false);
        return new Parameter(id, name, id, group, null, true);
    }

    private Parameter(
            String id,
            String name,
            String shortName,
            ParameterGroup parameterGroup,
            String simulatedHistoricalParameterId,
            boolean allowMissing) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.parameterGroup = parameterGroup;
        this.simulatedHistoricalParameterId = simulatedHistoricalParameterId;
        this.allowMissing = allowMissing;
    }

    /**
     * Call once per parameter, after every parameter is in the parameters lookup. A second call
     * throws only if the first one linked a parameter. Config errors are logged and leave the link
     * null.
     */
    void initSimulatedHistoricalParameter(Parameters parameters, ConfigFile configFile) {
        if (parameters == null) throw new IllegalArgumentException("parameters == null");
        if (simulatedHistoricalParameter != null) throw new IllegalStateException("this.simulatedHistoricalParameter != null");
        if (simulatedHistoricalParameterId == null) return;

        final Parameter parameter = parameters.get(simulatedHistoricalParameterId);
        if (parameter == null) {
            log.error("Config.Error: Configured simulated historical parameter " + simulatedHistoricalParameterId + " for parameter " + id + '\n' + configFile);
            return;
        }

        // Groups are compared by reference, so the target must be an entry of this exact group
        // instance.
        if (parameter.parameterGroup != parameterGroup) {
            log.error("Config.Error: It is not allowed to specify a simulated historical parameter in another parameter group; " + simulatedHistoricalParameterId + " from " + id + '\n' + configFile);
            return;
        }

        parameter.referencedBySimulatedForecastParameter = true;
        simulatedHistoricalParameter = parameter;
    }

    public String getId() {
        return id;
    }

    public boolean idEquals(String id) {
        return TextUtils.equals(this.id, id);
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public ParameterGroup getGroup() {
        return parameterGroup;
    }

    public Parameter getSimulatedHistoricalParameter() {
        return simulatedHistoricalParameter;
    }

    public boolean isReferencedBySimulatedForecastParameter() {
        return referencedBySimulatedForecastParameter;
    }

    public boolean isAllowMissing() {
        return allowMissing;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing hashes first rejects most unequal objects cheaply; NONE hashes to 0.
        if (hashCode() != o.hashCode()) return false;
        if (Parameter.class != o.getClass()) return false;
        return equals((Parameter) o);
    }

    public boolean equals(final Parameter o) {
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
        if (this == NONE) return "none";
        if (toString == null) {
            // For example, name "Water level" with id "H" gives "Water level (H)", and a name
            // equal to the id gives just the id.
            if (name.equals(id)) toString = id;
            else toString = name + " (" + id + ')';
        }
        return toString;
    }

    @Override
    public int compareTo(final Parameter o) {
        // Orders by name alone, so two parameters with different ids but the same name compare as
        // 0 even though equals treats them as different.
        return name.compareTo(o.name);
    }

}
