/*
 * Maps internal ids to external ones through a fixed table keyed by location, parameter and
 * qualifier set. toInternal throws UnsupportedOperationException, getMemorySize reports 0, and
 * there is no config file behind it.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.util.Map;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TripleKey;

public class AmalgamateIdMap implements IdMap {
    private final Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>> idMapping;

    public AmalgamateIdMap(Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>> idMapping) {
        this.idMapping = idMapping;
    }

    @Override
    public ConfigFile getConfigFile() {
       return ConfigFile.NONE;
    }
    
    @Override
    public void toInternal(ExternalId externalId, InternalIds internalIds) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void toExternal(InternalId internalId, ExternalIds externalIds) {
        externalIds.clear();
        // The result always holds exactly one external id, added before the lookup. When the
        // triple has no mapping, that id is returned without any field set here.
        ExternalId externalId = externalIds.add();
        QualifierSet qualifierSetId =  internalId.getQualifierSet();
        Parameter paramExternal = internalId.getParameter();
        Location locationExternal = internalId.getLocation();
        TripleKey<Location, Parameter, QualifierSet> triplekey = new TripleKey<Location, Parameter, QualifierSet>(locationExternal, paramExternal, qualifierSetId);
        CompoundKey<String, String> result = idMapping.get(triplekey);
        if (result == null) return;
        // The stored pair holds the location id as key0 and the parameter id as key1. The ensemble
        // id and member index are copied unchanged from the internal id.
        externalId.setParameterId(result.getKey1());
        externalId.setLocationId(result.getKey0());
        externalId.setEnsembleId(internalId.getEnsembleId());
        externalId.setEnsembleMemberIndex(internalId.getEnsembleMemberIndex());
    }

    @Override
    public long getMemorySize() {
        return 0;
    }
}
