/*
 * Immutable what-if template with an id, a name, modifier types, properties, references to other
 * templates and a location set. A shared NONE instance has null id, name and location set and
 * empty collections. Equality and hashing depend on the id alone.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;

public final class WhatIfTemplate implements None {
    public static final Clasz<WhatIfTemplate> clasz = Clasz.get(WhatIfTemplate.class);

    /**
     * Sentinel for no template; isNone recognises it by reference.
     */
    public static final WhatIfTemplate NONE = new WhatIfTemplate();

    private final String id;
    private final String name;

    private final List<ModifierType> modifiers;
    private final List<WhatIfProperty> whatIfProperties;
    private final Set<WhatIfTemplateReference> whatIfTemplateReferences;
    private final LocationSet locationSet;

    private WhatIfTemplate() {
        this.id = null;
        this.name = null;
        this.modifiers = Collections.emptyList();
        this.whatIfProperties = Collections.emptyList();
        this.whatIfTemplateReferences = Collections.emptySet();
        this.locationSet = null;
    }

    /**
     * Stores the given collections as they are; getters wrap them in unmodifiable views, so later
     * changes to the originals show through.
     */
    private WhatIfTemplate(String id, String name, List<ModifierType> modifiers,
                           List<WhatIfProperty> whatIfProperties, Set<WhatIfTemplateReference> whatIfTemplateReferences,
                           LocationSet locationSet) {
        this.id = id;
        this.name = name;
        this.modifiers = modifiers;
        this.whatIfProperties = whatIfProperties;
        this.whatIfTemplateReferences = whatIfTemplateReferences;
        this.locationSet = locationSet;
    }

    public String getId() {
        return id;
    }

    public Set<WhatIfTemplateReference> getWhatIfTemplateReferences() {
        // Returns a read-only view each call; callers cannot modify the stored set through it.
        return Collections.unmodifiableSet(whatIfTemplateReferences);
    }

    public List<ModifierType> getModifiers() {
        return Collections.unmodifiableList(modifiers);
    }

    public List<WhatIfProperty> getWhatIfProperties() {
        return Collections.unmodifiableList(whatIfProperties);
    }

    public LocationSet getLocationSet() {
        // Null for NONE.
        return locationSet;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final WhatIfTemplate that = (WhatIfTemplate)o;
        // Templates with equal ids are equal even if their other fields differ, and any template
        // with a null id equals NONE.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Uses the id alone, consistent with equals.
        return Objects.hash(id);
    }

    @Override
    public boolean isNone() {
        // Reference comparison, so a template with a null id but built separately still reports
        // false.
        return this == NONE;
    }
}
