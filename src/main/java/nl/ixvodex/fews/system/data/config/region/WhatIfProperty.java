/*
 * Holds one what-if property: its id, display name, description and value type. id and name must
 * be non-empty. When no value type is given, a WhatIfTemplateBooleanValueType built from "none"
 * and false is used. getValueEnumeration gives typed access for properties whose value type is an
 * enumeration.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
public final class WhatIfProperty implements MemorySizeProvider, None {
    public static final Clasz<WhatIfProperty> clasz = Clasz.get(WhatIfProperty.class);
    private final String id;
    private final String name;
    private final String description;
    private final WhatIfTemplateValueType valueType;
    /**
     * Built through the public three-argument constructor, so it also gets the default boolean
     * value type.
     */
    public static final WhatIfProperty NONE = new WhatIfProperty("none", "none", "none");

    /**
     * Sets the same field values that NONE gets from the three-argument constructor.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private WhatIfProperty() {
        this.id = "none";
        this.name = "none";
        this.valueType = new WhatIfTemplateBooleanValueType("none", false);
        this.description = "none";
    }

    /**
     * description is not checked and may be null or empty.
     */
    public WhatIfProperty(final String id, final String name, final String description) {
        Arguments.require.notNullAndNotEmpty(id)
                .notNullAndNotEmpty(name);
        this.id = id;
        this.name = name;
        this.valueType = new WhatIfTemplateBooleanValueType("none", false);
        this.description = description;
    }

    public WhatIfProperty(final String id, final String name, final String description,
                          final WhatIfTemplateValueType valueType) {
        Arguments.require.notNullAndNotEmpty(id)
                .notNullAndNotEmpty(name)
                .notNull(valueType);
        this.id = id;
        this.name = name;
        this.description = description;
        this.valueType = valueType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public WhatIfTemplateValueType getValueType() {
        return valueType;
    }

    /**
     * Fails through ExceptionUtils.illegalStateWhen unless valueType is a
     * WhatIfTemplateValueEnumeration, so the cast below runs only for enumeration types.
     */
    public WhatIfTemplateValueEnumeration getValueEnumeration() {
        ExceptionUtils.illegalStateWhen(
                !(valueType instanceof WhatIfTemplateValueEnumeration),
                "valueType not instance of " + WhatIfTemplateValueEnumeration.class.getSimpleName());
        return (WhatIfTemplateValueEnumeration)valueType;
    }

    public long getMemorySize() {
        // Returns 0 when already counted; otherwise it sums the sizes of id, name and valueType.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return
                MemorySizeUtils.sizeOf(id) +
                        MemorySizeUtils.sizeOf(name) +
                        MemorySizeUtils.sizeOf(valueType);
    }

    @Override public boolean isNone() {
        return this == NONE;
    }
}
