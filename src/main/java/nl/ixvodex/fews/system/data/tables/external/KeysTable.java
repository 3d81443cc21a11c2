/*
 * Gives access to a table's id-key map and its queries.
 */
package nl.ixvodex.fews.system.data.tables.external;

 interface KeysTable {

    IdKeyMap getIdKeyMap();

    IdKeyMapQueries getQueries();
}
