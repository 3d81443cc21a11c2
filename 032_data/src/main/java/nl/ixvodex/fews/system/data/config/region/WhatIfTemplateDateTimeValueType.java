/*
 * Holds a named date-time variable definition read from parsed config, whose default is either a
 * fixed UTC millisecond value or, when no default date is configured, the current virtual time
 * read on each call to getDefaultValue. Instances come only from createFromCastor, because the
 * constructor is private and requires a non-empty id.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.WhatIfTemplateDateTimeValueComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Definition of a variable with the type date time.
 */
@Immutable
public final class WhatIfTemplateDateTimeValueType implements WhatIfTemplateValueType {
    private static final Logger log = LogManager.getLogger();
    private final String id;
    /**
     * Long.MIN_VALUE here marks "no fixed default" rather than a real instant.
     */
    private final long defaultValue;

    private WhatIfTemplateDateTimeValueType(final String id, final long aUtcDateTimeDefault) {
        Arguments.require.notNullAndNotEmpty(id);
        this.id = id;
        defaultValue = aUtcDateTimeDefault;
    }

    @Override
    public String getId() {
        return id;
    }

    public long getDefaultValue() {
        // Resolved per call, so an unset default follows the virtual clock instead of being frozen
        // at load time.
        return defaultValue == Long.MIN_VALUE ? VirtualTime.currentTimeMillis() : defaultValue;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return MemorySizeUtils.sizeOf(id) + MemorySizeUtils.sizeOf(defaultValue);
    }

    public static WhatIfTemplateDateTimeValueType createFromCastor(final WhatIfTemplateDateTimeValueComplexType castor) {
        final long defaultValue;
        // A time without a date cannot form an instant, so it is logged as a config error and then
        // handled like an absent default.
        if (castor.getDefaultDate() == null && castor.getDefaultTime() != null) {
            defaultValue = Long.MIN_VALUE;
            log.error("Config.Error: also date attribute must be configured for value type id {}", castor.getId());
        } else if (castor.getDefaultDate() == null) {
            defaultValue = Long.MIN_VALUE;
        } else {
            // Date and optional time are combined in GMT into milliseconds.
            defaultValue = CastorUtils.getDateTime(castor.getDefaultDate(), castor.getDefaultTime(), TimeZoneUtils.GMT);
        }
        return new WhatIfTemplateDateTimeValueType(castor.getId(), defaultValue);
    }
}
