/*
 * Keeps an attribute's fields as they were set at construction; there are getters but no setters.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Clasz;

/**
 * One attribute of a what-if location: its id, name and description, and a value of the given
 * type as configured.
 */
public final class WhatIfLocationAttribute {
    public static final Clasz<WhatIfLocationAttribute> clasz = Clasz.get(WhatIfLocationAttribute.class);

    public enum TYPE {
        BOOLEAN,
        TEXT,
        NUMBER,
        DATE_TIME
    }

    private final String id;
    private final String name;
    private final String description;
    private final TYPE type;
    private final Object value;

    /**
     * Throws IllegalArgumentException for a null id or type, while name, description and value may
     * be null. The value is not checked against the type, so any object is accepted.
     */
    public WhatIfLocationAttribute(String id, String name, String description, TYPE type, Object value) {
        if (id == null) throw new IllegalArgumentException("id == null");
        if (type == null) throw new IllegalArgumentException("type == null");
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.value = value;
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

    public TYPE getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null value prints as the text null, so id depth with no value gives depth=null.
        return id + '=' + value;
    }
}
