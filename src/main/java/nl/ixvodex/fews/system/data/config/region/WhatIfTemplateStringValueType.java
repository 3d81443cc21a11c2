/*
 * Holds a named string variable definition whose default is never null, since the constructor
 * requires both a non-empty id and a non-null default.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.WhatIfTemplateStringValueComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Definition of a variable with the type String.
 */
@Immutable
public final class WhatIfTemplateStringValueType implements WhatIfTemplateValueType {
	private final String id;
	private final String defaultValue;

	private WhatIfTemplateStringValueType(final String id, final String aDefault) {
		Arguments.require.notNullAndNotEmpty(id).notNull(aDefault);
		this.id = id;
		defaultValue = aDefault;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return MemorySizeUtils.sizeOf(id) + MemorySizeUtils.sizeOf(defaultValue);
	}

	public static WhatIfTemplateStringValueType createFromCastor(final WhatIfTemplateStringValueComplexType castor) {
		// A missing default becomes the empty string, which keeps configs without one from failing
		// the constructor's non-null check.
		return new WhatIfTemplateStringValueType(castor.getId(), TextUtils.defaultIfNull(castor.getDefault(), ""));
	}

}
