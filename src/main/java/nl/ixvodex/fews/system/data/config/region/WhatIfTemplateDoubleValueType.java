/*
 * Holds a named double variable definition with bounds and a default, built from parsed config by
 * createFromCastor. The constructor requires a non-empty id and min <= max, so a config with min
 * above max fails when it is loaded.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.WhatIfTemplateDoubleValueComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MemorySizeUtils;

/**
 * Definition of a variable with the type double.
 */
@Immutable
public final class WhatIfTemplateDoubleValueType implements WhatIfTemplateValueType {
	private final String id;
	private final double min;
	private final double max;
	/**
	 * Double.MIN_VALUE marks an absent default.
	 */
	private final double defaultValue;

	private WhatIfTemplateDoubleValueType(final String id, final double min, final double max, final double aDefault) {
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

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getDefaultValue() {
		// An absent default reads as 0, whether or not 0 lies between min and max.
		return defaultValue == Double.MIN_VALUE ? 0 : defaultValue;
	}
	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return MemorySizeUtils.sizeOf(id) + MemorySizeUtils.sizeOf(min) + MemorySizeUtils.sizeOf(max) + MemorySizeUtils.sizeOf(defaultValue);

	}

	public static WhatIfTemplateDoubleValueType createFromCastor(final WhatIfTemplateDoubleValueComplexType castor) {
		// Missing bounds widen to the full finite range from -Double.MAX_VALUE to
		// +Double.MAX_VALUE; Double.MIN_VALUE would not serve as a lower bound because it is the
		// smallest positive double.
		final double min = castor.hasMin() ? castor.getMin() : -Double.MAX_VALUE;
		final double max = castor.hasMax() ? castor.getMax() : +Double.MAX_VALUE;
		final double defaultValue = castor.hasDefault() ? castor.getDefault() : Double.MIN_VALUE;
		return new WhatIfTemplateDoubleValueType(castor.getId(), min, max, defaultValue);
	}
}
