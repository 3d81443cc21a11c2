package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MemorySizeUtils;

/**
 * A what-if template value chosen from a list of codes, each with a label; the default is one of
 * the codes (or null when none is configured).
 */
@Immutable
public final class WhatIfTemplateValueEnumeration implements WhatIfTemplateValueType {
    private final String id;
    private final String[] codes;
    private final String[] labels;
    private final String defaultValueCode;

    public WhatIfTemplateValueEnumeration(final String id, final String[] codes, final String[] labels, final String defaultValueCode) {
        Arguments.require.notNullAndNotEmpty(id).notNull(codes).notNullAndLengthOf(codes.length, labels);
        this.id = id;
        this.codes = codes.clone();
        this.labels = labels.clone();
        this.defaultValueCode = defaultValueCode;
    }

    @Override
    public String getId() {
        return id;
    }

    public int size() {
        return codes.length;
    }

    public String getCode(final int index) {
        return codes[index];
    }

    public String getLabel(final int index) {
        return labels[index];
    }

    public String getDefaultValueCode() {
        return defaultValueCode;
    }

    /**
     * -1 when the code is not in the list.
     */
    public int indexOfCode(final String code) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) return i;
        }
        return -1;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return MemorySizeUtils.sizeOf(id) + MemorySizeUtils.sizeOf(codes) + MemorySizeUtils.sizeOf(labels) + MemorySizeUtils.sizeOf(defaultValueCode);
    }
}
