/*
 * Holds a named variable whose value refers to another what-if template by its id. WhatIfTemplate
 * uses an instanceof check on this type to pick template-valued properties out of its property
 * list.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.WhatIfTemplateTemplateIdComplexType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;

@Immutable
public final class WhatIfTemplateIdType implements WhatIfTemplateValueType {
    public final static Clasz<Period> clasz = Clasz.get(Period.class);
    private final static Clasz<WhatIfTemplateIdType> ownClasz = Clasz.get(WhatIfTemplateIdType.class);
    private final String id;
    private final String templateId;

    private WhatIfTemplateIdType(final String id, final String templateId) {
        this.id = id;
        this.templateId = templateId;
    }

    public static WhatIfTemplateValueType createFromCastor(final WhatIfTemplateTemplateIdComplexType castorWhatIfModifierTemplateIdType) {
        return new WhatIfTemplateIdType(castorWhatIfModifierTemplateIdType.getId(), castorWhatIfModifierTemplateIdType.getTemplateId());
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Reports this object's shallow size via ownClasz, or 0 when already counted.
        return ownClasz.getShallowMemorySize();
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTemplateId() {
        return templateId;
    }
}
