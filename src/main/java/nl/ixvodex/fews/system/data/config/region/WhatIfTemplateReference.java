/*
 * Wraps a non-null WhatIfTemplate so one template can refer to another; the package-private
 * constructor limits creation to this package, and without an equals override two wrappers are
 * distinct even for one template.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

@Immutable
public final class WhatIfTemplateReference {
	public static final Clasz<WhatIfTemplateReference> clasz = Clasz.get(WhatIfTemplateReference.class);
	private final WhatIfTemplate whatIfTemplate;

	WhatIfTemplateReference(final WhatIfTemplate whatIfTemplate) {
		Arguments.require.notNull(whatIfTemplate);
		this.whatIfTemplate = whatIfTemplate;
	}

	public WhatIfTemplate getWhatIfTemplate() {
		return whatIfTemplate;
	}
}
