/*
 * Holds one code and label pair of an enumerated variable, with both strings interned on creation
 * from config so equal texts share one instance. toString returns the label for display.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.WhatIfTemplateEnumerationValueComplexType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class WhatIfTemplateEnumerationValue implements MemorySizeProvider {
	public static final Clasz<WhatIfTemplateEnumerationValue> clasz = Clasz.get(WhatIfTemplateEnumerationValue.class);

	private final String code;
	private final String label;

	private WhatIfTemplateEnumerationValue(final String code, final String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public long getMemorySize() {
		// Stays 0 when this instance was already counted, so shared values add to a total once.
		long memorySize = 0;

		if (!MemorySizeUtils.isAlreadyCounted(this)) {
			memorySize = clasz.getShallowMemorySize() +
					MemorySizeUtils.sizeOf(code);

			// When label and code are the same interned string it is counted once; for example
			// code "a" with label "a" adds a single string size.
			if (!TextUtils.internEquals(code, label)) {
				memorySize += MemorySizeUtils.sizeOf(label);
			}
		}

		return memorySize;
	}

	public static WhatIfTemplateEnumerationValue createFromCastor(WhatIfTemplateEnumerationValueComplexType castor){
		final String code = TextUtils.intern(castor.getCode());
		final String label = TextUtils.intern(castor.getLabel(), code);

		return new WhatIfTemplateEnumerationValue(code, label);
	}
}
