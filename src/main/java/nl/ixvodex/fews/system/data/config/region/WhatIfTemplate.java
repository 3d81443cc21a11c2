/*
 * Describes one configured what-if template: an immutable holder of id, name, expiry, modifier
 * types, properties, references to other templates and a location set, assembled through the
 * nested WhatIfTemplateBuilder. The builder collects items through its add and set calls, and
 * build freezes them into arrays once, returning that same instance on later calls. NONE is a
 * shared placeholder with null id, name and location set and empty arrays, recognised by isNone
 * through identity. Equality and hashing use only the id, so two templates with the same id but
 * different contents count as equal.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;

@Immutable
public final class WhatIfTemplate implements None {
    public final static Clasz<WhatIfTemplate> clasz = Clasz.get(WhatIfTemplate.class);
    public final static WhatIfTemplate NONE = new WhatIfTemplate();
    @NullForNone
    private final String id;
    private final String name;
    private final long whatIfExpiryTimeMillis;
    private final ModifierType[] modifiers;

    private final WhatIfProperty[] whatIfProperties;
    private final WhatIfTemplateReference[] whatIfTemplateReferences;
    private final LocationSet locationSet;

    @NoneConstructor(ReferencesOtherNones.NO)
    private WhatIfTemplate() {
        id = null;
        name = null;
        whatIfExpiryTimeMillis = 0L;
        modifiers = ModifierType.clasz.emptyArray();
        whatIfProperties = WhatIfProperty.clasz.emptyArray();
        whatIfTemplateReferences = WhatIfTemplateReference.clasz.emptyArray();
        locationSet = null;
    }

    private WhatIfTemplate(final String id,
                           final String name,
                           final long whatIfExpiryTimeMillis,
                           final ModifierType[] modifiers,
                           final WhatIfProperty[] whatIfProperties,
                           final WhatIfTemplateReference[] whatIfTemplateReferences,
                           final LocationSet locationSet) {
        this.id = id;
        this.name = name;
        this.whatIfExpiryTimeMillis = whatIfExpiryTimeMillis;
        this.modifiers = modifiers;
        this.whatIfProperties = whatIfProperties;
        this.whatIfTemplateReferences = whatIfTemplateReferences;
        this.locationSet = locationSet;
    }
    /**
     * Compares by reference, so the argument must be the very ModifierType instance that was
     * added; NONE always answers false because its array is empty.
     */
    public boolean hasModifierType(final ModifierType modifierType) {
        for (final ModifierType type: modifiers) {
            if (type == modifierType) return true;
        }
        return false;
    }

    @NullForNone
    public String getId() {
        return id;
    }

    public UnmodifiableList<WhatIfTemplateReference> getWhatIfTemplateReferences() {
        return WhatIfTemplateReference.clasz.listUnsafe(whatIfTemplateReferences);
    }

    public UnmodifiableList<ModifierType> getModifiers() {
        return ModifierType.clasz.listUnsafe(modifiers);
    }

    /**
     * Builds a new filtered array on every call, keeping only properties whose value type is a
     * WhatIfTemplateIdType.
     */
    public UnmodifiableList<WhatIfProperty> getWhatIfTemplates() {
        return WhatIfProperty.clasz.listUnsafe(WhatIfProperty.clasz.newArrayFromWhere(whatIfProperties,(whatIfProperty)-> whatIfProperty.getValueType() instanceof WhatIfTemplateIdType));
    }

    public UnmodifiableList<WhatIfProperty> getWhatIfProperties() {
        return WhatIfProperty.clasz.listUnsafe(whatIfProperties);
    }

    /**
     * Applies the same WhatIfTemplateIdType filter as getWhatIfTemplates, again building a new
     * array per call.
     */
    public UnmodifiableList<WhatIfProperty> getWhatIfTemplateIdTypes() {
        return WhatIfProperty.clasz.listUnsafe(WhatIfProperty.clasz.newArrayFromWhere(whatIfProperties,(whatIfProperty)-> whatIfProperty.getValueType() instanceof WhatIfTemplateIdType));
    }

    public long getWhatIfExpiryTimeMillis() {
        return whatIfExpiryTimeMillis;
    }

    public LocationSet getLocationSet() {
        return locationSet;
    }

    public String getName() {
        return name;
    }
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final WhatIfTemplate that = (WhatIfTemplate) o;
        // Only the id is compared; name, expiry, modifiers, properties and location set are
        // ignored.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
    @Override
    public boolean isNone() {
        // Identity check, so a template built with a null id is still not NONE.
        return this == NONE;
    }


    /**
     * Mutable collector for a single template; id and name are fixed at construction and
     * everything else is added or set before build.
     */
    public static final class WhatIfTemplateBuilder {
        private final String id;
        private final String name;
        private long whatIfExpiryTimeMillis = 0L;
        /**
         * Modifiers keep duplicates, unlike the reference set below.
         */
        private final ArrayBuilder<ModifierType> modifiers = ModifierType.clasz.newArrayBuilder();

        private final ArrayBuilder<WhatIfProperty> whatIfProperties = WhatIfProperty.clasz.newArrayBuilder();
        /**
         * Keeps insertion order and drops a second add of the same reference object; since
         * WhatIfTemplateReference defines no equals, two distinct wrappers around one template are
         * both kept.
         */
        private final Set<WhatIfTemplateReference> whatIfTemplateReferences = new LinkedHashSet<>();
        private LocationSet locationSet = null;
        /**
         * Cache of the first built template.
         */
        @Nullable
        private WhatIfTemplate build = null;

        public WhatIfTemplateBuilder(final String id, final String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void addWhatIfTemplateReference(final WhatIfTemplateReference whatIfTemplateReference) {
            whatIfTemplateReferences.add(whatIfTemplateReference);
        }

        public void setWhatIfExpiryTimeMillis(final long whatIfExpiryTimeMillis) {
            this.whatIfExpiryTimeMillis = whatIfExpiryTimeMillis;
        }

        public void setLocationSet(final LocationSet locationSet) {
            this.locationSet = locationSet;
        }

        public void addWhatIfProperty(final WhatIfProperty property) {
            whatIfProperties.add(property);
        }

        public void addModifier(final ModifierType modifier) {
            this.modifiers.add(modifier);
        }
        public WhatIfTemplate build() {
            // Once built, later adds and setters no longer change what build returns, so all items
            // must be supplied before the first call.
            if (build != null) return build;
            final WhatIfTemplate result = new WhatIfTemplate(id,name, whatIfExpiryTimeMillis,
                    modifiers.build(), whatIfProperties.build(),
                    WhatIfTemplateReference.clasz.newArrayFrom(whatIfTemplateReferences), locationSet);
            build = result;
            return result;
        }
    }
}
