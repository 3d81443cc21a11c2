/*
 * Holds a what-if definition and converts it to and from the `whatIf` XML through Castor complex
 * types. `createFromXmlText` unmarshals the XML and passes it to `createFromCastor`, which fills a
 * `Builder`. `getXmlText` goes the other way through `getAsComplexType`. Instances come only from
 * `Builder.build` (which requires an id), from `Builder.buildTemplate` (which requires a null id),
 * or from the `NONE` sentinel. A template is turned into a concrete what-if with
 * `createWhatIfFromTemplate`. Equality looks only at id, template id and properties.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.SelectedModifierComplexType;
import nl.ixvodex.fews.castor.WhatIfComplexType;
import nl.ixvodex.fews.castor.WhatIfLocationSetComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WhatIfProperty;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateIdType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.XmlUtils;

public final class WhatIf implements None {
    public static final Clasz<WhatIf> clasz = Clasz.get(WhatIf.class);
    public static final WhatIf NONE;

    static {
        // The assertion keeps construction limited to the builder and this sentinel, so `isNone`
        // can rely on an identity comparison with `NONE`.
        assert !ClassUtils.containsPublicConstructor(WhatIf.class);
        NONE = new WhatIf();
    }

    /**
     * Builds the sentinel with null strings, empty arrays and `Long.MIN_VALUE` as the creation
     * time. Because its id is null, `isTemplate` also returns true for `NONE`.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private WhatIf() {
        id = null;
        parentId = null;
        name = null;
        description = null;
        userId = null;
        templateId = null;
        properties = Properties.NONE;
        whatIfModifiers = Clasz.get(WhatIfModifier.class).emptyArray();
        originalWhatIfModifiers = Clasz.get(WhatIfModifier.class).emptyArray();
        locationSets = Clasz.get(WhatIfLocationSet.class).emptyArray();
        referencedTemplates = Clasz.strings.emptyArray();
        creationTime = Long.MIN_VALUE;
    }

    /**
     * A null id marks a template. The builder only lets a null id through `buildTemplate`.
     */
    @NullForNone private final String id;
    private final String name;
    private final String description;
    private final String userId;
    @Nullable private final String parentId;
    private final String templateId;
    private final Properties properties;
    private final String[] referencedTemplates;
    private final WhatIfModifier[] whatIfModifiers;
    private final WhatIfModifier[] originalWhatIfModifiers;
    private final WhatIfLocationSet[] locationSets;
    /**
     * Milliseconds since the epoch. `Long.MIN_VALUE` means "unset", but the constructor replaces
     * it, so only `NONE` keeps that value.
     */
    private final long creationTime;

    private WhatIf(Builder builder) {
        id = builder.id;
        parentId = builder.parentId;
        // A missing name falls back to the id. `getAsComplexType` omits a name equal to the id, so
        // XML without a name round-trips without gaining one: for id "a1" and no name, the name
        // becomes "a1" and is written back as absent.
        name = TextUtils.defaultIfNull(builder.name, id);
        description = builder.description;
        userId = builder.userId;
        templateId = builder.templateId;
        properties = builder.properties;
        whatIfModifiers = builder.whatIfModifiers;
        originalWhatIfModifiers = builder.originalWhatIfModifiers;
        // The builder collects location sets in a `HashSet`, so duplicates by `equals` are dropped
        // and the array order follows the set's iteration, not the order of insertion.
        locationSets = WhatIfLocationSet.clasz.newArrayFrom(builder.locationSets);
        referencedTemplates = builder.referencedTemplates;
        // An unset builder time becomes the current wall-clock time. This value is not rounded,
        // unlike the time `createFromCastor` assigns.
        creationTime = builder.creationTime == Long.MIN_VALUE ? System.currentTimeMillis() : builder.creationTime;
    }

    /**
     * Passes when every property of the template is present by id in this what-if. Properties
     * whose value type is `WhatIfTemplateIdType` are exempt and may be absent.
     */
    public boolean validate(final WhatIfTemplate template) {
        return template.getWhatIfProperties().allMatch((WhatIfProperty p) -> properties.contains(p.getId()) ||
            p.getValueType() instanceof WhatIfTemplateIdType);
    }

    /**
     * Each copy goes through `build()`, which requires a non-empty id, so these copies are meant
     * for non-template instances.
     */
    WhatIf createCopyNewParentId(final String parentId) {
        return new Builder().setAll(this).setParentId(parentId).build();
    }

    WhatIf createCopyNewId(final String id) {
        return new Builder().setAll(this).setId(id).build();
    }

    /**
     * The new user id is checked by `setUserId` against the 30-byte UTF limit. Every other field
     * is carried over unchanged by `setAll`.
     */
    public WhatIf createCopyNewUserId(final String userId) {
        return new Builder().setAll(this).setUserId(userId).build();
    }

    @Nullable
    public String getParentId() {
        return parentId;
    }

    @NullForNone
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUserId() {
        return userId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public Properties getProperties() {
        return properties;
    }

    UnmodifiableList<WhatIfModifier> getWhatIfModifiers() {
        return WhatIfModifier.clasz.listUnsafe(whatIfModifiers);
    }

    UnmodifiableList<WhatIfModifier> getOriginalWhatIfModifiers() {
        return WhatIfModifier.clasz.listUnsafe(originalWhatIfModifiers);
    }

    public WhatIfLocationSet[] getLocationSets() {
        return WhatIfLocationSet.clasz.copyOfArray(locationSets);
    }

    /**
     * Any failure during conversion or marshalling is rethrown as a `DataStoreException` carrying
     * the cause's message.
     */
    public String getXmlText() throws DataStoreException {
        try {
            return CastorUtils.getXmlText(getAsComplexType(), "whatIf", "whatIf.xsd");
        } catch (final Exception e) {
            throw new DataStoreException(String.format("Error creating whatIf.xml %s", ExceptionUtils.getMessage(e)), e);
        }
    }

    /**
     * Unmarshals without schema validation. On failure, it inspects the schema location to tell a
     * wrong schema apart from malformed content.
     */
    public static WhatIf createFromXmlText(final String xml) throws DataStoreException {
        Arguments.require.notNullAndNotEmpty(xml);
        final WhatIfComplexType s;
        try {

            s = CastorUtils.unmarshallSkipValidation(xml, "WhatIf", WhatIfComplexType.class);
        } catch (final Exception e) {
            try {
                final String loc = XmlUtils.getSchemaLocationString(xml);
                // With no schema location the file name is empty, which never equals "whatIf.xsd",
                // so the error is reported as an invalid schema.
                final String schemaFileName = loc != null ? XmlUtils.getSchemaFileName(loc) : "";
                if (!TextUtils.equals(schemaFileName, "whatIf.xsd"))
                    throw new DataStoreException(String.format("Invalid schema '%s'  used for whatIf: %s", schemaFileName, xml), e);
            } catch (final DataStoreException invalidSchema) {
                // Rethrown so the outer catch below does not swallow the invalid-schema error.
                throw invalidSchema;
            } catch (final Exception ignore) {
            }
            // Reached when the schema is "whatIf.xsd" or its location could not be read. In both
            // cases the generic unmarshalling error is reported.
            throw new DataStoreException(String.format("Exception during unmarshalling whatIf.xml: '%s'", xml), e);
        }
        return createFromCastor(s);
    }

    public Builder toBuilder() {
        final Builder builder = new Builder();
        builder.setAll(this);
        return builder;
    }

    /**
     * The try block wraps failures in the properties and modifiers conversion, such as a
     * non-numeric modifier id. Failures from `WhatIfLocationSet.createFromCastor` below are not
     * wrapped here.
     */
    private static WhatIf createFromCastor(final WhatIfComplexType s) throws DataStoreException {
        final Properties properties;
        final WhatIfModifier[] modifiers;
        final WhatIfModifier[] originalModifiers;
        try {
            // Absent properties map to `Properties.NONE`, which `getAsComplexType` in turn leaves
            // out of the XML.
            properties = s.getProperties() != null ?
                CastorUtils.createPropertiesFromCastor(s.getProperties()) :
                Properties.NONE;
            modifiers = createModifierKeysFromCastor(s.getModifier());
            originalModifiers = createModifierKeysFromCastor(s.getOriginalModifiers());

        } catch (final Exception e) {
            throw new DataStoreException(String.format("Error creating whatIf.xml %s", ExceptionUtils.getMessage(e)), e);
        }

        final WhatIfLocationSet[] sets = WhatIfLocationSet.clasz.newArrayFromMapped(s.getLocationSet(),
            element -> WhatIfLocationSet.createFromCastor(element));

        // The description defaults to "" because `setDescription` rejects null. The user id is cut
        // to 30 bytes so that `setUserId`'s limit is met. The name is not truncated, so a name
        // over 64 bytes fails in `setName`. The creation time starts as now, rounded to whole
        // seconds, and is replaced below when the XML carries one.
        final Builder builder = new Builder()
            .setId(s.getId())
            .setParentId(s.getParentId())
            .setName(s.getName())
            .setDescription(TextUtils.defaultIfNull(s.getDescription(), ""))
            .setUserId(TextUtils.leftUtf(s.getUserId(), 30))
            .setTemplateId(s.getTemplateId())
            .setProperties(properties)
            .setCreationTime(DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis()))
            .setReferencedTemplates(s.getReferencedTemplateId())
            .setOriginalModifiers(originalModifiers)
            .setSelectedModifiers(modifiers)
            .addLocationSets(sets);

        if (s.getCreationTime() != null) {
            builder.setCreationTime(CastorUtils.getDateTime(s.getCreationTime(), TimeZoneUtils.GMT));
        }
        // `build()` requires an id, so XML without one cannot produce a template through this
        // path.
        return builder.build();
    }

    /**
     * Reverses `createSelectedModifierComplexType`: the modifier id, stored as a string in XML, is
     * parsed back to an int. For example, "12" becomes 12, while "x" throws
     * `NumberFormatException`, which the caller wraps.
     */
    private static WhatIfModifier[] createModifierKeysFromCastor(final SelectedModifierComplexType[] all) {
        if (all.length < 1)
            return WhatIfModifier.clasz.emptyArray();

        final ArrayBuilder<WhatIfModifier> builder = WhatIfModifier.clasz.newArrayBuilder();
        for (final SelectedModifierComplexType modifier : all) {

            builder.add(WhatIfModifier.clasz.<WhatIfModifier.Builder>newBuilder()
                .setModifierId(Integer.parseInt(modifier.getModifierId()))
                .setModifierType(modifier.getModifierTypeId())
                .setSystemActivityDescriptor(modifier.getSystemActivityDescriptorId())
                .build());
        }
        return builder.build();
    }

    /**
     * Optional elements are written only when they differ from the defaults that
     * `createFromCastor` restores: a name equal to the id, an empty description, `NONE`
     * properties, and empty arrays are all left out.
     */
    private WhatIfComplexType getAsComplexType() {
        final WhatIfComplexType s = new WhatIfComplexType();
        s.setId(this.id);
        if (!TextUtils.equals(name, id))
            s.setName(this.name);
        if (parentId != null)
            s.setParentId(parentId);
        if (!description.isEmpty())
            s.setDescription(description);
        s.setUserId(this.userId);
        s.setTemplateId(this.templateId);
        if (!properties.isNone())
            s.setProperties(CastorUtils.createPropertiesComplexType(properties));

        // Every built instance has a real creation time, so only `NONE` skips this element.
        if (creationTime != Long.MIN_VALUE)
            s.setCreationTime(CastorUtils.createDateTime(creationTime, TimeZoneUtils.GMT));

        if (whatIfModifiers.length > 0) {
            s.setModifier(createSelectedModifierComplexType(whatIfModifiers));
        }

        if (originalWhatIfModifiers.length > 0) {
            s.setOriginalModifiers(createSelectedModifierComplexType(originalWhatIfModifiers));

        }

        if (referencedTemplates.length > 0) {
            // Referenced template ids are appended one at a time, in array order.
            ObjectArrayUtils.forEach(referencedTemplates, s::addReferencedTemplateId);
        }

        if (locationSets.length > 0) {
            s.setLocationSet(Clasz.get(WhatIfLocationSetComplexType.class).newArrayFromMapped(locationSets,
                element -> element.getAsComplexType()));
        }

        return s;
    }

    private static SelectedModifierComplexType[] createSelectedModifierComplexType(final WhatIfModifier[] modifiers) {
        final ArrayBuilder<SelectedModifierComplexType> builder = Clasz.get(SelectedModifierComplexType.class).newArrayBuilder();
        for (final WhatIfModifier modifier : modifiers) {
            final SelectedModifierComplexType enumType = new SelectedModifierComplexType();
            enumType.setModifierTypeId(modifier.getModifierType());
            enumType.setModifierId(String.valueOf(modifier.getModifierId()));
            enumType.setSystemActivityDescriptorId(modifier.getSystemActivityDescriptor());
            builder.add(enumType);
        }
        return builder.build();
    }

    /**
     * Uses only the id, which stays consistent with `equals`, because equal instances must have
     * equal ids. Every template hashes to 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final WhatIf wi = (WhatIf) o;
        if (!TextUtils.internEquals(id, wi.id))
            return false;
        if (!TextUtils.internEquals(templateId, wi.templateId))
            return false;
        return properties.fastEquals(wi.properties);
    }

    /**
     * True for `NONE` as well, since its id is also null.
     */
    public boolean isTemplate() {
        return id == null;
    }

    public UnmodifiableList<String> getReferencedTemplates() {
        return Clasz.strings.listUnsafe(referencedTemplates);
    }


    /**
     * Copies every field of the template except the referenced templates, which the caller
     * supplies, and sets the new id. The creation time is carried over rather than renewed.
     */
    WhatIf createWhatIfFromTemplate(final String id, final String[] referencedTemplates) throws DataStoreException {
        if (!isTemplate())
            throw new DataStoreException("adding an id is only allowed for templates");
        final Builder builder = new Builder();
        builder.setReferencedTemplates(referencedTemplates);
        builder.setParentId(parentId);
        builder.setId(id);
        builder.setProperties(properties);
        builder.setUserId(userId);
        builder.setDescription(description);
        builder.setName(name);
        builder.setSelectedModifiers(whatIfModifiers);
        builder.setOriginalModifiers(originalWhatIfModifiers);
        builder.addLocationSets(locationSets);
        builder.setTemplateId(templateId);
        builder.setCreationTime(creationTime);
        return builder.build();
    }

    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Defaults are chosen to pass the checks in `build`: the description starts as "" and all
     * arrays start empty, so only the id, user id and template id must be set.
     */
    public static final class Builder {
        @Nullable
        private String id = null;
        @Nullable
        private String parentId = null;
        @Nullable
        private String name = null;
        @Nullable
        private String description = "";
        @Nullable
        private String userId = null;
        @Nullable
        private String templateId = null;
        @Nullable
        private String[] referencedTemplates = Clasz.strings.emptyArray();
        private long creationTime = Long.MIN_VALUE;
        private Properties properties = Properties.NONE;
        private WhatIfModifier[] whatIfModifiers = WhatIfModifier.clasz.emptyArray();
        private WhatIfModifier[] originalWhatIfModifiers = WhatIfModifier.clasz.emptyArray();
        /**
         * A set rather than an array, so `setAll` and `addLocationSets` accumulate sets without
         * duplicates instead of replacing them.
         */
        private final Set<WhatIfLocationSet> locationSets = new HashSet<>();

        /**
         * Unlike `buildTemplate`, this requires a non-empty id and checks `referencedTemplates`
         * for null.
         */
        public WhatIf build() {
            Arguments.require.notNullAndNotEmpty(id)
                .notNullAndNotEmpty(userId)
                .notNullAndNotEmpty(templateId)
                .notNull(properties)
                .notNull(referencedTemplates)
                .notNull(whatIfModifiers)
                .notNull(originalWhatIfModifiers)
                .notNull(locationSets);
            return new WhatIf(this);
        }

        /**
         * Requires the id to be null, so the result satisfies `isTemplate`.
         */
        public WhatIf buildTemplate() {
            Arguments.require.isNull(id)
                .notNullAndNotEmpty(userId)
                .notNullAndNotEmpty(templateId)
                .notNull(properties)
                .notNull(whatIfModifiers)
                .notNull(originalWhatIfModifiers)
                .notNull(locationSets);
            return new WhatIf(this);
        }

        /**
         * Assigns fields directly, bypassing the length checks in the setters. Arrays are shared
         * with the source, and location sets are added to any already collected.
         */
        private Builder setAll(final WhatIf wi) {
            id = wi.id;
            parentId = wi.parentId;
            name = wi.name;
            description = wi.description;
            userId = wi.userId;
            templateId = wi.templateId;
            properties = wi.properties;
            whatIfModifiers = wi.whatIfModifiers;
            originalWhatIfModifiers = wi.originalWhatIfModifiers;
            CollectionUtils.addAll(locationSets, wi.locationSets);
            referencedTemplates = wi.referencedTemplates;
            creationTime = wi.creationTime;
            return this;
        }

        public Builder setCreationTime(final long creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        public Builder setId(final String id) {
            this.id = id;
            return this;
        }

        public Builder setParentId(final String parentId) {
            this.parentId = parentId;
            return this;
        }

        /**
         * A null name is allowed, and the constructor then falls back to the id. A non-null name
         * is limited to 64 bytes in UTF encoding.
         */
        public Builder setName(@Nullable final String name) {
            Arguments.require.max(64, name == null ? 0 : TextUtils.getUtfLen(name));
            this.name = name;
            return this;
        }


        /**
         * Null is rejected here, so `getAsComplexType` can call `isEmpty` on any built
         * description.
         */
        public Builder setDescription(final String description) {
            Arguments.require.notNull(description)
                .max(255, TextUtils.getUtfLen(description));
            this.description = description;
            return this;
        }

        /**
         * A null user id passes here but is rejected later by `build` and `buildTemplate`.
         */
        public Builder setUserId(@Nullable final String userId) {
            Arguments.require.max(30, userId == null ? 0 : TextUtils.getUtfLen(userId));
            this.userId = userId;
            return this;
        }

        Builder setReferencedTemplates(final String... referencedTemplates) {
            this.referencedTemplates = ObjectUtils.unsafe(referencedTemplates);
            return this;
        }

        public Builder setTemplateId(final String templateId) {
            this.templateId = templateId;
            return this;
        }

        public Builder setProperties(final Properties properties) {
            Arguments.require.notNull(properties);
            this.properties = properties;
            return this;
        }

        public Builder setSelectedModifiers(final WhatIfModifier... modifiers) {
            whatIfModifiers = ObjectUtils.unsafe(modifiers);
            return this;
        }

        Builder setOriginalModifiers(final WhatIfModifier... modifiers) {
            originalWhatIfModifiers = ObjectUtils.unsafe(modifiers);
            return this;
        }

        /**
         * Adds to the collected sets rather than replacing them. Duplicates collapse through the
         * `HashSet`.
         */
        Builder addLocationSets(final WhatIfLocationSet... sets) {
            CollectionUtils.addAll(this.locationSets, sets);
            return this;
        }
    }
}
