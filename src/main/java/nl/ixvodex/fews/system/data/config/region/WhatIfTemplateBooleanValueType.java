/*
 * Holds a named boolean variable definition with a default value, created directly or from parsed
 * config by createFromCastor; the id must be non-null and non-empty.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.WhatIfTemplateBoolValueComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MemorySizeUtils;

/**
 * Definition of a variable with the type boolean.
 * Boolean values are either true or false.
 */
@Immutable
public final class WhatIfTemplateBooleanValueType implements WhatIfTemplateValueType {
	private final String id;
	private final boolean defaultValue;

	public WhatIfTemplateBooleanValueType(final String id, final boolean aDefault) {
		Arguments.require.notNullAndNotEmpty(id);
		this.id = id;
		defaultValue = aDefault;
	}

	@Override
	public String getId() {
		return id;
	}

	public boolean getDefaultValue() {
		return defaultValue;
	}

	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return MemorySizeUtils.sizeOf(id) + MemorySizeUtils.sizeOf(defaultValue);
	}

	public static WhatIfTemplateBooleanValueType createFromCastor(final WhatIfTemplateBoolValueComplexType castorWhatIfModifierDoubleValueType) {
		// A missing default yields false, and hasDefault is checked first so getDefault is only
		// read when a default was configured.
		final boolean defaultValue = castorWhatIfModifierDoubleValueType.hasDefault() && castorWhatIfModifierDoubleValueType.getDefault();
		return new WhatIfTemplateBooleanValueType(castorWhatIfModifierDoubleValueType.getId(), defaultValue);
	}
}
