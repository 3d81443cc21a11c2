package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.MemorySizeProvider;

/**
 * The type of the value of a what-if template property (boolean, template id, enumeration ...),
 * with the id it is configured under.
 */
public interface WhatIfTemplateValueType extends MemorySizeProvider {
    String getId();
}
