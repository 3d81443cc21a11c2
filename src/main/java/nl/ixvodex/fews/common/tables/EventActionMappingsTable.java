/*
 * Loads the action mappings of one MC id from the EventActionMappings table, turning each matching
 * row into an ActionMapping that an array builder collects.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.fews.common.mc.ActionMapping;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;

/**
 * The event action mappings of the MCs: which action runs for an event code.
 */
public final class EventActionMappingsTable {
    private final ExtendedDataSource dataSource;

    public EventActionMappingsTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The mcId is bound as a query parameter. Rows are appended in the order the result set yields
     * them, and the builder's array is returned after the query completes.
     */
    public ActionMapping[] getActionMappings(final String mcId) throws Exception {
        final ArrayBuilder<ActionMapping> builder = Clasz.get(ActionMapping.class).newArrayBuilder();
        // Each row passes all four selected columns to the ActionMapping constructor, with entryId
        // read as a long.
        dataSource.executeQuery("SELECT entryId, mcId, actionId, eventCode FROM EventActionMappings WHERE mcId=?",
                statement -> statement.setString("mcId", mcId),
                (ExtendedResultSet set) -> set.forEach(() -> builder.add(new ActionMapping(set.getRequiredLong("entryId"),
                        set.getRequiredString("mcId"), set.getRequiredString("actionId"), set.getRequiredString("eventCode")))));
        return builder.build();
    }
}
