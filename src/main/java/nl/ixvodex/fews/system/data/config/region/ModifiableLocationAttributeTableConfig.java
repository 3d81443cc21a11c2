/*
 * Builds an immutable table configuration from a parsed castor table element. The table lists
 * location attribute definitions, each with a flag saying whether that column may be edited. The
 * static factory resolves the configured attribute ids in order, so index i of the definitions
 * array and index i of the editable array describe the same column. An unresolvable or unsupported
 * attribute, or an empty id list, yields the shared NONE instance instead of a partial table.
 * Callers use isNone to tell a failed configuration from a real one.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.LocationAttributeTableComplexType;
import nl.ixvodex.fews.castor.TableAttributeIdComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BooleanArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Modifiable location attribute table config.
 *
 */
public final class ModifiableLocationAttributeTableConfig implements None{
    public static final Clasz<ModifiableLocationAttributeTableConfig> clasz = Clasz.get(ModifiableLocationAttributeTableConfig.class);
    /**
     * Shared sentinel returned by the factory on every configuration failure; isNone checks for it
     * by identity.
     */
    public static final ModifiableLocationAttributeTableConfig NONE = new ModifiableLocationAttributeTableConfig();
    private static final Logger log = LogManager.getLogger();

    private final String id;
    private final String name;
    private final AttributeDef[] attributeDefs;
    /**
     * Parallel to attributeDefs: entry i is true when column i's configured id was not marked
     * read-only.
     */
    private final boolean[] attributeEditable;

    @NoneConstructor(ReferencesOtherNones.NO)
    private ModifiableLocationAttributeTableConfig() {
        id = "none";
        name = "none";
        // NONE gets empty arrays, so contains finds nothing and isAttributeEditable rejects every
        // index.
        attributeDefs = Clasz.get(AttributeDef.class).emptyArray();
        attributeEditable = Clasz.booleans.emptyArray();
    }

    /**
     * Resolves each attribute id of the castor table through attributeDefs, keeping configuration
     * order, and accepts only NUMBER and TEXT attributes. For example, ids [a, b] with b read-only
     * give defs [a, b] and editable [true, false]; if b were undefined the result is NONE. quiet
     * suppresses only the undefined-attribute error; the unsupported-type error is logged whenever
     * it is reached.
     */
    static ModifiableLocationAttributeTableConfig createModifiableLocationAttributeTableConfigFromCastor(LocationAttributeTableComplexType castor, AttributeDefs attributeDefs, boolean quiet) {
        Arguments.require.notNull(castor);
        final TableAttributeIdComplexType[] attributeIdTypes = castor.getAttributeId();
        ArrayBuilder<AttributeDef> allAttributeDefs = AttributeDef.clasz.newArrayBuilder();
        BooleanArrayBuilder allAttributeEditable = Clasz.booleans.newArrayBuilder();
        for (TableAttributeIdComplexType attributeIdType : attributeIdTypes) {
            AttributeDef attributeDef = attributeDefs.get(attributeIdType.getContent());
            if (attributeDef == null) {
                if (!quiet)
                    log.error("Config.Error: Attribute %s is not defined", attributeIdType.getContent());
                // Returning here drops the definitions collected so far, so a single bad id
                // disables the whole table.
                return NONE;
            }

            if (attributeDef.getType() != AttributeDef.Type.NUMBER && attributeDef.getType() != AttributeDef.Type.TEXT) {
                log.error("Config.Error: Attribute %s - attribute type %s is not supported in attributesTable", attributeDef.getId(), attributeDef.getType());
                return NONE;
            }

            allAttributeDefs.add(attributeDef);
            // Added in the same iteration as the definition so both builders stay index-aligned.
            allAttributeEditable.add(!attributeIdType.getReadOnly());

        }

        // A table element listing no attribute ids is treated like a failure and maps to NONE.
        if (allAttributeDefs.isEmpty()) {
            return NONE;
        }

        //construct
        String name = TextUtils.intern(castor.getName(), castor.getId());
        return new ModifiableLocationAttributeTableConfig(castor.getId(), name, allAttributeDefs.build(), allAttributeEditable.build());
    }

    private ModifiableLocationAttributeTableConfig(String id, String name, AttributeDef[] attributeDefs, boolean[] attributeEditable) {
        this.id = id;
        this.name = name;
        this.attributeDefs = attributeDefs;

        this.attributeEditable = attributeEditable;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public AttributeDef[] getAttributeDefs() {
        // Returns a copy so callers cannot replace entries of the table's own array.
        return attributeDefs.clone();
    }

    public boolean isAttributeEditable(int i) {
        // i must be a valid column index; on NONE no index passes because the array is empty.
        Arguments.require.inRange(0, attributeEditable.length, i);
        return attributeEditable[i];
    }

    public boolean contains(AttributeDef attributeDef) {
        for (AttributeDef currentAttributeDef : attributeDefs) {
            // Compares by identity, not equals, so only the same AttributeDef instances resolved
            // at construction count as members.
            if (currentAttributeDef == attributeDef) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}
