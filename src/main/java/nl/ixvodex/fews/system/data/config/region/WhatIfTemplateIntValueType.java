/*
 * Holds a named integer variable definition with bounds and a default, built from parsed config by
 * createFromCastor. The constructor requires a non-empty id and min <= max.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.WhatIfTemplateIntValueComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MemorySizeUtils;

/**
 * Definition of a variable with the type integer.
 */
@Immutable
public final class WhatIfTemplateIntValueType implements WhatIfTemplateValueType {
	private final String id;
	private final int min;
	private final int max;
	/**
	 * Integer.MIN_VALUE marks an absent default.
	 */
	private final int defaultValue;

	private WhatIfTemplateIntValueType(final String id, final int min, final int max, final int aDefault) {
		Arguments.require.notNullAndNotEmpty(id).isTrue(min <= max);
		this.id = id;
		this.min = min;
		this.max = max;
		defaultValue = aDefault;
	}

	@Override
	public String getId() {
		return id;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getDefaultValue() {
		// An absent default reads as 0, whether or not 0 lies between min and max.
		return defaultValue == Integer.MIN_VALUE ? 0 : defaultValue;
	}


	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return MemorySizeUtils.sizeOf(id) + MemorySizeUtils.sizeOf(min) + MemorySizeUtils.sizeOf(max) + MemorySizeUtils.sizeOf(defaultValue);
	}

	public static WhatIfTemplateIntValueType createFromCastor(final WhatIfTemplateIntValueComplexType castor) {
		// Missing bounds widen to the full int range, so a config with only max 10 yields the
		// range Integer.MIN_VALUE to 10.
		final int min = castor.hasMin() ? castor.getMin() : Integer.MIN_VALUE;
		final int max = castor.hasMax() ? castor.getMax() : Integer.MAX_VALUE;
		final int defaultValue = castor.hasDefault() ? castor.getDefault() : Integer.MIN_VALUE;
		return new WhatIfTemplateIntValueType(castor.getId(), min, max, defaultValue);
	}
}
