/*
 * Builds a two-way identifier map from a parsed full id map configuration and answers lookups in
 * both directions. createFromCastor walks each configured item: a plain map item becomes one
 * internal/external pair, and a function item becomes one pair per location of a location set. The
 * pairs are collected in an ordered set, and errors are gathered through a local ErrorLog. The
 * private constructor hands the pairs to IdMapUtils.buildMaps, which fills the
 * internal-to-external and external-to-internal hash maps. toExternal and toInternal look up a key
 * with a per-thread scratch id, copy the matches into the caller's result, and fill parts the
 * mapping left unset from the queried id.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FullIdMapSequence;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem;
import nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType;
import nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeDef;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeDefs;
import nl.ixvodex.fews.system.data.config.region.LocationNumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationTextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Both lookup maps are filled once in the constructor; no method here adds entries to them
 * afterwards.
 */
public class FullIdMap implements IdMap
{
    private static final Logger log = Logger.getLogger(FullIdMap.class);

    private final IdMapDescriptor descriptor;
    /**
     * Keyed by internal id; each value holds every external id configured for that key.
     */
    private final Map<InternalId, ExternalIds> toExternalMap;
    /**
     * Reverse direction of toExternalMap, built from the same pairs.
     */
    private final Map<ExternalId, InternalIds> toInternalMap;
    /**
     * All qualifiers of the region, kept so toInternal can derive a qualifier set when a mapping
     * has none.
     */
    private final Qualifiers allQualifiers;
    private final ConfigFile configFile;

    /**
     * The form IdMapFactory uses; the descriptor comes from the region config (by the file's bare
     * name).
     */
    static IdMap createFromCastor(FullIdMapSequence castor, RegionConfig regionConfig, boolean enableCaseInsensitivity, boolean caseInsensitive,
                                  ConfigFile configFile, long time) throws ValidationException {
        // Resolves the descriptor through IdMapUtils from the region config and config file, then
        // delegates to the full factory method.
        return createFromCastor(IdMapUtils.getDescriptor(regionConfig, configFile), castor, regionConfig, configFile);
    }

    public static IdMap createFromCastor(IdMapDescriptor descriptor, FullIdMapSequence castor, RegionConfig regionConfig, final ConfigFile configFile) throws ValidationException
    {
        if(descriptor == null) throw new IllegalArgumentException("descriptor == null");
        if(castor == null) throw new IllegalArgumentException("castor == null");
        if(regionConfig == null) throw new IllegalArgumentException("regionConfig == null");

        // A one-element array lets the anonymous ErrorLog record a message, because a captured
        // local must itself stay final.
        final String[] firstError = {null};
        ErrorLog errorLog = new ErrorLog()
        {
            public void log(String msg)
            {
                // The first message is kept for the exception thrown once parsing ends, and every
                // later message is only written to the log. A config with three errors gives one
                // exception and two log lines.
                if (firstError[0] == null)
                    firstError[0] = msg;
                else
                    FullIdMap.log.error("Config.Error: " + msg + '\n' + configFile);
            }
        };

        LocationSets locationSets = regionConfig.getLocationSets();
        Parameters parameters = regionConfig.getParameters();
        Qualifiers qualifiers = regionConfig.getQualifiers();
        Locations locations = regionConfig.getLocations();
        // LinkedHashSet keeps pairs in configuration order and rejects repeats, as judged by
        // CompoundKey equality. The helpers report those repeats as warnings. The capacity is the
        // item count, though one function item can add many pairs.
        Set<CompoundKey<InternalId, ExternalId>> mappings = new LinkedHashSet<CompoundKey<InternalId, ExternalId>>(castor.getFullIdMapSequenceChoiceCount());
        for(int i = 0, n = castor.getFullIdMapSequenceChoiceCount(); i < n; ++i)
        {
            FullIdMapSequenceChoiceItem choice = castor.getFullIdMapSequenceChoice(i).getFullIdMapSequenceChoiceItem();
            // An item carrying a map element yields a single pair; any other item is handled as a
            // function item.
            if (choice.getMap() != null)
                createSimpleMapFromCastor(choice.getMap(), configFile, parameters, qualifiers, locations, errorLog, mappings);
            else
                createFunctionMapFromCastor(choice.getFunction(), descriptor, configFile, locationSets, parameters, qualifiers, errorLog, mappings);
        }

        // Checked only after every item is processed, so all problems in the file are reported in
        // one pass instead of stopping at the first.
        if (firstError[0] != null)
            throw new ValidationException(firstError[0] + '\n' + configFile);

        return new FullIdMap(descriptor, mappings, qualifiers, configFile);
    }

    /**
     * Adds at most one pair to mappings; unknown internal parameters or locations are reported and
     * the item is dropped.
     */
    private static void createSimpleMapFromCastor(ParameterLocationIdMapComplexType castor, ConfigFile configFile, Parameters parameters, Qualifiers qualifiers, Locations locations, ErrorLog errorLog, Set<CompoundKey<InternalId, ExternalId>> mappings)
    {
        InternalId internalId = new InternalId();
        String parameterId = castor.getInternalParameter();
        Parameter parameter = parameters.get(parameterId);
        // An unknown parameter ends this item before the location is looked up, so only the
        // parameter error is reported for it.
        if (parameter == null)
        {
            errorLog.log("Parameter does not exist;" + parameterId);
            return;
        }
        internalId.setParameter(parameter);
        // The qualifier set is resolved before the location check, so qualifier problems are
        // reported even when the location then turns out to be unknown.
        internalId.setQualifierSet(IdMapUtils.getQualifierSet(qualifiers, errorLog,
                castor.getInternalQualifier(), castor.getInternalQualifier1(), castor.getInternalQualifier2(), castor.getInternalQualifier3(), castor.getInternalQualifier4()));
        String locId = castor.getInternalLocation();
        Location location = locations.get(locId);
        if (location == null)
        {
            errorLog.log("Location does not exist;" + locId);
            return;
        }
        internalId.setLocation(location);
        internalId.setEnsembleId(castor.getInternalEnsemble());
        // The member index is set only when the config gives one. Otherwise the id keeps its
        // default, and the lookup methods replace an index of -1 with the queried id's index.
        if (castor.hasInternalEnsembleMemberIndex())
            internalId.setEnsembleMemberIndex(castor.getInternalEnsembleMemberIndex());

        ExternalId externalId = new ExternalId();
        externalId.setParameterId(castor.getExternalParameter());
        // Qualifiers are added in a fixed order: the parameter qualifier, then the general
        // qualifier, then qualifiers 1 to 4. Position in the external qualifier list follows that
        // order.
        externalId.addQualifierId(castor.getExternalParameterQualifier());
        externalId.addQualifierId(castor.getExternalQualifier());
        externalId.addQualifierId(castor.getExternalQualifier1());
        externalId.addQualifierId(castor.getExternalQualifier2());
        externalId.addQualifierId(castor.getExternalQualifier3());
        externalId.addQualifierId(castor.getExternalQualifier4());
        externalId.setLocationId(castor.getExternalLocation());
        externalId.setEnsembleId(castor.getExternalEnsemble());
        if (castor.hasExternalEnsembleMemberIndex())
            externalId.setEnsembleMemberIndex(castor.getExternalEnsembleMemberIndex());

        // A repeated pair is only warned about, so it does not make createFromCastor throw.
        boolean successful = mappings.add(new CompoundKey<InternalId, ExternalId>(internalId, externalId));
        if (!successful)
        {
            log.warn("Config.Warn: Mapping listed twice: internal parameter:" + castor.getInternalParameter() +
                    ", internal ensemble member: " + castor.getInternalEnsemble() + ':' + castor.getInternalEnsembleMemberIndex() +
                    ", external parameter:" + castor.getExternalParameter() +
                    ", external parameter qualifier:" + castor.getExternalParameterQualifier() +
                    ", external location:" + castor.getExternalLocation() +
                    " in id map\n" + configFile);
        }
    }

    /**
     * Expands one function item into a pair per location of the named location set, taking
     * external ids from location attribute functions.
     */
    private static void createFunctionMapFromCastor(ParameterLocationIdFunctionMapComplexType castor, IdMapDescriptor descriptor, ConfigFile configFile, LocationSets locationSets, Parameters parameters, Qualifiers qualifiers, ErrorLog errorLog, Set<CompoundKey<InternalId, ExternalId>> mappings)
    {
        String locationSetId = castor.getInternalLocationSet();
        LocationSet locationSet = locationSets.get(locationSetId);
        if (locationSet == null)
        {
            errorLog.log("Location set  " + locationSetId + " not found");
            return;
        }
        String parameterId = castor.getInternalParameter();
        Parameter parameter = parameters.get(parameterId);
        if (parameter == null)
        {
            errorLog.log("Parameter " + parameterId + " not found");
            return;
        }
        // All eight text functions are built before any check, so each broken expression gets its
        // own report. Errors in the qualifier or ensemble functions do not stop this item, but
        // they still make createFromCastor throw at the end.
        LocationTextAttributeFunction locationIdFunction = createTextFunction(castor.getExternalLocationFunction(), descriptor, configFile, errorLog);
        LocationTextAttributeFunction parameterIdFunction = createTextFunction(castor.getExternalParameterFunction(), descriptor, configFile, errorLog);
        LocationTextAttributeFunction parameterQualifierFunction = createTextFunction(castor.getExternalQualifierFunction(), descriptor, configFile, errorLog);
        LocationTextAttributeFunction parameterQualifierFunction1 = createTextFunction(castor.getExternalQualifierFunction1(), descriptor, configFile, errorLog);
        LocationTextAttributeFunction parameterQualifierFunction2 = createTextFunction(castor.getExternalQualifierFunction2(), descriptor, configFile, errorLog);
        LocationTextAttributeFunction parameterQualifierFunction3 = createTextFunction(castor.getExternalQualifierFunction3(), descriptor, configFile, errorLog);
        LocationTextAttributeFunction parameterQualifierFunction4 = createTextFunction(castor.getExternalQualifierFunction4(), descriptor, configFile, errorLog);
        LocationTextAttributeFunction ensembleFunction = createTextFunction(castor.getExternalEnsembleFunction(), descriptor, configFile, errorLog);
        // Without usable location and parameter functions no external id can be formed, so the
        // whole item is abandoned.
        if (locationIdFunction.isError() || parameterIdFunction.isError())
            return;

        LocationNumberAttributeFunction ensembleMemberIndexFunction = createNumberFunction(castor.getExternalEnsembleMemberIndexFunction(), descriptor, configFile, errorLog);

        // Every location shares the same internal parameter, ensemble and qualifiers; only the
        // location and the attribute-derived external parts vary.
        for (int i = 0, n = locationSet.size(); i < n; i++)
        {
            Location location = locationSet.get(i);
            InternalId internalId = new InternalId();
            internalId.setParameter(parameter);
            internalId.setLocation(location);
            internalId.setEnsembleId(castor.getInternalEnsemble());
            // Resolved afresh for every location with the same configured qualifier ids.
            internalId.setQualifierSet(IdMapUtils.getQualifierSet(qualifiers, errorLog, castor.getInternalQualifier(),
                    castor.getInternalQualifier1(), castor.getInternalQualifier2(), castor.getInternalQualifier3(), castor.getInternalQualifier4()));
            if (castor.hasInternalEnsembleMemberIndex())
                internalId.setEnsembleMemberIndex(castor.getInternalEnsembleMemberIndex());

            String externalParameterId = parameterIdFunction.getText(location);
            String externalLocationId = locationIdFunction.getText(location);
            // A location whose attribute gives missing or blank text is reported and skipped,
            // while the remaining locations still get pairs. trimToNull makes whitespace-only text
            // such as "  " count as missing.
            if (TextUtils.trimToNull(externalParameterId) == null)
            {
                errorLog.log("Function " + parameterIdFunction + " not available for location " + location.getId() + " in location set " + locationSet.getId() +
                        '\n' + "remove location from location set or complete missing attribute value");
                continue;
            }
            // The same skip rule applies to the external location id; the parameter check above
            // runs first, so a location missing both is reported once, for the parameter.
            if (TextUtils.trimToNull(externalLocationId) == null)
            {
                errorLog.log("Function " + locationIdFunction + " not available for location " + location.getId() + " in location set " + locationSet.getId() +
                        '\n' + "remove location from location set or complete missing attribute value");
                continue;
            }

            ExternalId externalId = new ExternalId();
            externalId.setParameterId(externalParameterId);
            externalId.addQualifierId(parameterQualifierFunction.getText(location));
            externalId.addQualifierId(parameterQualifierFunction1.getText(location));
            externalId.addQualifierId(parameterQualifierFunction2.getText(location));
            externalId.addQualifierId(parameterQualifierFunction3.getText(location));
            externalId.addQualifierId(parameterQualifierFunction4.getText(location));
            externalId.setLocationId(externalLocationId);
            externalId.setEnsembleId(ensembleFunction.getText(location));

            // NaN means the function gave no number for this location, so the index is left unset.
            // Otherwise a value such as 2.6 is passed through MathUtils.round before use.
            float number = ensembleMemberIndexFunction.getNumber(location);
            if (!Float.isNaN(number))
                externalId.setEnsembleMemberIndex(MathUtils.round(number));

            boolean successful = mappings.add(new CompoundKey<InternalId, ExternalId>(internalId, externalId));
            if (!successful)
            {
                log.warn("Config.Warn: Mapping listed twice: internal ids:" + internalId + " external ids " + externalId);
            }
        }
    }

    /**
     * A broken expression is logged but the function is still returned, so the caller can test
     * isError itself.
     */
    private static LocationTextAttributeFunction createTextFunction(String function, IdMapDescriptor descriptor, ConfigFile configFile, ErrorLog errorLog)
    {
        LocationTextAttributeFunction res = new LocationTextAttributeFunction(function, configFile, "id map %1$s", descriptor);
        if (res.isError())
            errorLog.log("Error in attribute function " + function);
        return res;
    }

    /**
     * Same contract as createTextFunction, for a function that yields numbers.
     */
    private static LocationNumberAttributeFunction createNumberFunction(String function, IdMapDescriptor descriptor, ConfigFile configFile, ErrorLog errorLog)
    {
        LocationNumberAttributeFunction res = new LocationNumberAttributeFunction(function, configFile, "id map %1$s", descriptor);
        if (res.isError())
            errorLog.log("Error in attribute function " + function);
        return res;
    }
    
    /**
     * Only reachable through createFromCastor, which has already thrown if any error was logged.
     */
    private FullIdMap(IdMapDescriptor descriptor, Set<CompoundKey<InternalId, ExternalId>> mappings, Qualifiers allQualifiers, ConfigFile configFile)
    {
        if (descriptor == null)
            throw new NullPointerException("argument descriptor");
        if (mappings == null)
            throw new IllegalArgumentException("mappings == null");
        this.descriptor = descriptor;
        this.configFile = configFile;
        // Capacity is sized for the pair count at HashMap's default 0.75 load factor: 6 pairs give
        // ceil(6/0.75) = 8 buckets, whose threshold of 6 holds them without a resize. The key
        // count can be lower when several pairs share a key.
        this.toExternalMap = new HashMap<InternalId, ExternalIds>(MathUtils.ceil(mappings.size()/0.75));
        this.toInternalMap = new HashMap<ExternalId, InternalIds>(MathUtils.ceil(mappings.size()/0.75));
        this.allQualifiers = allQualifiers;

        // buildMaps fills both maps from the pairs.
        IdMapUtils.buildMaps(mappings, toExternalMap, toInternalMap);
    }

    public IdMapDescriptor getDescriptor()
    {
        return descriptor;
    }

    public ConfigFile getConfigFile()
    {
        return configFile;
    }

    public void toExternal(InternalId internalId, ExternalIds result)
    {
        if(internalId == null) throw new IllegalArgumentException("internalId == null");
        if(result == null) throw new IllegalArgumentException("result == null");
        // Cleared first, so an id with no mapping leaves the caller with an empty result instead
        // of entries from an earlier call.
        result.clear();

        // The per-thread buffer is passed as scratch space, so concurrent lookups on different
        // threads do not share it.
        ExternalIds mapping = IdMapUtils.toExternal(toExternalMap, internalId, getInternalIdBuffer(), IdMapUtils.IgnoreParLoc.NONE);
        if (mapping == null) return;

        result.copyFrom(mapping);

        // Parts the mapping leaves unset are taken from the queried id: qualifiers, ensemble id
        // and a member index of -1.
        for(int i = 0, n = result.size(); i < n; ++i)
        {
            ExternalId res = result.get(i);
            if (res.getQualifierCount() == 0)
                IdMapUtils.toOneToOneExternalQualifiers(internalId, res);
            if (res.getEnsembleId() == null)
                res.setEnsembleId(internalId.getEnsembleId());
            if (res.getEnsembleMemberIndex() == -1)
                res.setEnsembleMemberIndex(internalId.getEnsembleMemberIndex());
            // This runs after the one-to-one qualifier fill on purpose. A mapping that names the
            // single qualifier "none" skips that fill, because its count is 1, and then ends with
            // no qualifiers at all.
            if (res.getQualifierCount() == 1 && res.getQualifierId(0).equals("none"))
                res.clearQualifiers();
        }
        // The isDebugEnabled check avoids building the message strings when debug logging is off.
        if (!result.isEmpty() && log.isDebugEnabled())
            log.debug(internalId + " was mapped to " + result + " using full id mapping");
    }

    public void toInternal(ExternalId externalId, InternalIds result)
    {
        if(externalId == null) throw new IllegalArgumentException("externalId == null");
        if(result == null) throw new IllegalArgumentException("result == null");
        // Cleared first for the same reason as in toExternal.
        result.clear();

        InternalIds mapping = IdMapUtils.toInternal(toInternalMap, externalId, getExternalIdBuffer(), IdMapUtils.IgnoreParLoc.NONE);
        if (mapping == null) return;

        result.copyFrom(mapping);

        for(int i = 0, n = result.size(); i < n; ++i)
        {
            InternalId internalId = result.get(i);
            // A mapping without a qualifier set gets one derived from the external id's
            // qualifiers, matched against all qualifiers of the region.
            if (internalId.getQualifierSet() == null)
                internalId.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(externalId, allQualifiers));
            if (internalId.getEnsembleId() == null)
               internalId.setEnsembleId(externalId.getEnsembleId());
            if (internalId.getEnsembleMemberIndex() == -1)
                internalId.setEnsembleMemberIndex(externalId.getEnsembleMemberIndex());
        }
        if (!result.isEmpty() && log.isDebugEnabled())
            log.debug(externalId + " was mapped to " + result + " using full id mapping");
    }

    /**
     * Writes each mapped location's external location id into a text attribute named DBF_EXPORT_
     * plus the descriptor id. Only the first external id of each internal id is used. For example,
     * internal location H1 mapped to external A12 gets A12, while a location mapped to its own id
     * is skipped.
     */
    public void createDbfExportColumns()
    {
        LocationAttributeDef locAttributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_" + descriptor.getId(), LocationAttributeDef.Type.TEXT);
        for(Map.Entry<InternalId, ExternalIds> entry : toExternalMap.entrySet())
        {
            InternalId internalId = entry.getKey();
            ExternalId externalId = entry.getValue().get(0);

            if (internalId.getLocation().getId().equals(externalId.getLocationId()))
                continue;

            entry.getKey().getLocation().getAttributes().setTextPreventOverwrite(locAttributeDef, externalId.getLocationId());
        }
    }

    /**
     * One scratch id per thread per map, created on first use and reused for every later lookup on
     * that thread, so lookups do not allocate a new key each time.
     */
    ThreadLocal<InternalId> internalIdThreadLocal = new ThreadLocal<InternalId>();
    ThreadLocal<ExternalId> externalIdThreadLocal = new ThreadLocal<ExternalId>();

    private InternalId getInternalIdBuffer()
    {
        // A buffer already set for this thread is returned as is; the lookup code receiving it is
        // responsible for overwriting its fields.
        InternalId res = internalIdThreadLocal.get();
        if (res != null)
            return res;
        res = new InternalId();
        internalIdThreadLocal.set(res);
        return res;
    }

    private ExternalId getExternalIdBuffer()
    {
        // Same per-thread reuse as getInternalIdBuffer, for the reverse lookup.
        ExternalId res = externalIdThreadLocal.get();
        if (res != null)
            return res;
        res = new ExternalId();
        externalIdThreadLocal.set(res);
        return res;
    }
}
