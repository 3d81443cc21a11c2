/*
 * Describes a variable whose value names a config file, carrying the file type as text, a file
 * name pattern, a default name and a flag for hiding the pattern, all copied as given from the
 * parsed config by createFromCastor. Unlike the other value types, the constructor checks none of
 * its arguments.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.WhatIfTemplateConfigFileComplexType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
public final class WhatIfTemplateConfigFileType implements WhatIfTemplateValueType {
    public static final Clasz<WhatIfTemplateConfigFileType> clasz = Clasz.get(WhatIfTemplateConfigFileType.class);
    private final String id;
    private final String type;
    private final String pattern;
    private final String defaultName;
    private final boolean hidePattern;

    public WhatIfTemplateConfigFileType(String id, String type, String pattern, String defaultName, boolean hidePattern) {
        this.id = id;
        this.type = type;
        this.pattern = pattern;
        this.defaultName = defaultName;
        this.hidePattern = hidePattern;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getPattern() {
        return pattern;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public boolean isHidePattern() {
        return hidePattern;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Shallow size of this object plus its three strings; returns 0 when this instance was
        // already counted, so a shared instance adds to a running total only once.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(type) + MemorySizeUtils.sizeOf(pattern) + MemorySizeUtils.sizeOf(defaultName);
    }

    public static WhatIfTemplateConfigFileType createFromCastor(final WhatIfTemplateConfigFileComplexType castorWhatIfModifierConfigType) {
        return new WhatIfTemplateConfigFileType(castorWhatIfModifierConfigType.getId(),
                castorWhatIfModifierConfigType.getType().toString(),
                castorWhatIfModifierConfigType.getPattern(),
                castorWhatIfModifierConfigType.getDefault(),
                castorWhatIfModifierConfigType.getHidePattern());
    }
}
