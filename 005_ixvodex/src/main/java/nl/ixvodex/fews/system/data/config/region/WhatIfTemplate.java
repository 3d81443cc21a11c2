/*
 * Holds a what-if template's id, name, modifiers, properties, references to other templates and
 * location set. Equality and hashing rest only on the id. Collection getters return unmodifiable
 * views over the stored collections.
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
	 * NONE has a null id, name and location set, and empty collections.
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
	 * Stores the passed collections without copying, so later changes to them show through the
	 * getters' views.
	 */
	private WhatIfTemplate(final String id, final String name, final List<ModifierType> modifiers,
				   final List<WhatIfProperty> whatIfProperties,
				   final Set<WhatIfTemplateReference> whatIfTemplateReferences, final LocationSet locationSet) {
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
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final WhatIfTemplate that = (WhatIfTemplate) o;
		// Only ids are compared, so NONE equals any other template whose id is also null.
		return Objects.equals(id, that.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
