/*
 * Holds per-request search inputs that are not fixed configuration: an optional what-if template
 * id, an optional list of excluded fields, extra key/value search parameters, source ids and data
 * sub-types. Instances are built only through the nested Builder. Its builder() presets the three
 * collection properties to empty, so the singular adders can be called at once, and build() then
 * gives the value. NONE is the default instance, with empty collections and no template or
 * excluded fields.
 */
package nl.ixvodex.fews.system.data.externaldatasource;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.util.Clasz;

/**
 * Contains any information/parameters that are needed for request, but which are not fixed in a rds file.
 * (not fixed configuration parameter), e.g. the LocationId or ParameterId.
 * dataSubTypes specifies whether the returned request relates to hindcast(simulated::historical:)/observed data(external::historical::)
 * dataSearchParameters specifies other extra search parameters.
 */
@AutoValue
public abstract class AdditionalSearchParameters {
    /**
     * Type handle that builder() uses to obtain a fresh builder for this value class; it is
     * declared before NONE because NONE's initialiser already calls builder().
     */
    public static final Clasz.AutoValue<AdditionalSearchParameters, Builder> clasz =
            Clasz.get(AdditionalSearchParameters.class,Builder.class);
    /**
     * Shared default with no template id, a null excluded-field list and empty search parameters,
     * source ids and sub-types.
     */
    public static final AdditionalSearchParameters NONE = AdditionalSearchParameters.Builder.builder().build();
    /**
     * @return id if template, null if no template.
     */
    @Nullable
    public abstract String getWhatIfTemplateId();

    /**
     * Null, not empty, when no field was ever excluded; callers see it through
     * getExcludedFields().
     */
    @Nullable
    protected abstract List<String> getExcludedFieldList();

    public abstract Map<String, String> getDataSearchParameters();
    public abstract Set<String> getSourceIds();

    /**
     * Method to convert the list of string fields to be excluded to an array.
     * @return excluded fields, null if none are set
     */
    public final String[] getExcludedFields(){
        if (getExcludedFieldList() == null){
            return null;
        }
        // Copies into a new array sized to the list, so a list of two fields gives a two-element
        // array.
        return getExcludedFieldList().toArray(new String[getExcludedFieldList().size()]);
    }

    public abstract Set<OpenArchiveMetaDataWrapper.MetaDataType> getDataSubTypes();
    @AutoValue.Builder
    public static abstract class Builder {
        /**
         * Presets the three required collections to empty, so build() does not fail on them and
         * the singular adders below can read them; the template id and excluded-field list stay
         * null unless set.
         */
        public static Builder builder() {
            return clasz.newBuilder()
                    .dataSubTypes(Collections.emptySet())
                    .dataSearchParameters(Collections.emptyMap())
                    .sourceIds(Collections.emptySet());
        }
        public abstract Builder whatIfTemplateId(String whatIfTemplateId);

        public abstract Builder excludedFieldList(List<String> excludedFieldList);
        protected abstract List<String> getExcludedFieldList();

        public final Builder excludedField(String field){
            // The first call creates a list, and later calls append to the list the builder
            // already holds, including one passed to excludedFieldList, which is then changed in
            // place.
            List<String> fieldList = (getExcludedFieldList() == null) ? new ArrayList<>() : getExcludedFieldList();
            fieldList.add(field);
            return excludedFieldList(fieldList);
        }

        public abstract Builder sourceIds(Set<String> sourceIds);
        protected abstract Set<String> getSourceIds();
        public final Builder sourceId(String sourceId){
            // An empty current set is replaced by a new HashSet, since the preset empty set cannot
            // take elements; a non-empty set is added to directly, so a set given to sourceIds
            // must be modifiable once it holds elements.
            Set<String> sourceIds = getSourceIds().equals(Collections.emptySet()) ? new HashSet<>() : getSourceIds();
            sourceIds.add(sourceId);
            return sourceIds(sourceIds);
        }

        public abstract Builder dataSubTypes(Set<OpenArchiveMetaDataWrapper.MetaDataType> dataSubTypes);
        protected abstract Set<OpenArchiveMetaDataWrapper.MetaDataType> getDataSubTypes();
        public final Builder dataSubType(OpenArchiveMetaDataWrapper.MetaDataType dataSubType){
            // Same pattern as sourceId; adding a sub-type that is already present leaves the set
            // unchanged.
            Set<OpenArchiveMetaDataWrapper.MetaDataType> subTypes = getDataSubTypes().equals(Collections.emptySet()) ? new HashSet<>() : getDataSubTypes();
            subTypes.add(dataSubType);
            return dataSubTypes(subTypes);
        }

        public abstract Builder dataSearchParameters(Map<String, String> dataSearchParameters);
        protected abstract Map<String, String> getDataSearchParameters();
        public final Builder dataSearchParameter(String key, String value){
            // Same pattern for the map; putting an existing key replaces its value.
            Map<String,String> searchParams = getDataSearchParameters().equals(Collections.emptyMap()) ? new HashMap<>() : getDataSearchParameters();
            searchParams.put(key,value);
            return dataSearchParameters(searchParams);
        }

        public abstract AdditionalSearchParameters build();
    }
}
