/*
 * Holds the column names of a JDBC result, or names given directly, plus a separate list of
 * optional names, and resolves a name to a 1-based column position. Labels are cut at their first
 * '#', duplicates are renamed, and each name gets a case-insensitive hash up front. Lookups
 * compare by reference first, resuming after the previous hit, then fall back to a
 * case-insensitive scan that stores the caller's spelling. lastIndex and lastOptionalIndex carry
 * that search state between calls. A hit on an optional name yields -2 rather than a position.
 */
package nl.ixvodex.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

public class Names implements UnmodifiableList<String> {
    private final String[] names;
    private final int[] hashCodes;
    private final String[] optionalNames;
    private final String sql;

    private int lastIndex = -1;
    private int lastOptionalIndex = -1;

    public Names(ResultSetMetaData metaData, String[] optionalNames, String sql) throws SQLException {
        final int columnCount = metaData.getColumnCount();
        this.names = new String[columnCount];
        for (int i = 0; i < names.length; i++) {
            // JDBC columns are 1-based, hence i + 1; a null label is kept as null.
            String columnLabel = metaData.getColumnLabel(i + 1);
            if (columnLabel != null) {
                int sharpIndex = columnLabel.indexOf('#');
                if (sharpIndex != -1) // strip everything from the first '#'
                    columnLabel = columnLabel.substring(0, sharpIndex);
            }
            this.names[i] = columnLabel;
        }

        this.optionalNames = Clasz.strings.copyOfArray(optionalNames);

        // Uniqueness is enforced before hashing, so hashCodes covers the suffixed names.
        makeNamesUnique(this.names);
        makeNamesUnique(this.optionalNames);

        TextUtils.intern(this.names);
        TextUtils.intern(optionalNames);

        // Hashes are precomputed so the case-insensitive fallback in indexOf can skip most
        // equalsIgnoreCase calls.
        this.hashCodes = Clasz.ints.newArrayFromMapped(this.names, TextUtils::hash32IgnoreCase);

        this.sql = sql;
    }

    /**
     * Creates the names directly from the given arrays
     */
    Names(String[] names, String[] optionalNames, String sql) {
        this.names = Clasz.strings.copyOfArray(names);
        this.optionalNames = Clasz.strings.copyOfArray(optionalNames);

        makeNamesUnique(this.names);
        makeNamesUnique(this.optionalNames);

        TextUtils.intern(names);
        TextUtils.intern(optionalNames);

        this.hashCodes = Clasz.ints.newArrayFromMapped(this.names, TextUtils::hash32IgnoreCase);

        this.sql = sql;
    }

    /**
     * Since the first occurrence counts as 1, ID, NAME, ID, ID becomes ID, NAME, ID_2, ID_3.
     */
    private static void makeNamesUnique(String[] names) {
        // duplicate names get the suffix '_' followed by their occurrence count
        ObjectCounter counts = new ObjectCounter(names.length);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            int count = counts.increment(name);
            if (count != 1) // don't change first
                names[i] = name + '_' + count;
        }
    }

    /**
     * Returns whatever indexOf gives, so an optional name yields -2; only a miss throws, and with
     * no result columns the message depends on whether the SQL holds a '?' placeholder.
     */
    public int find(String name) throws SQLException {
        int index = indexOf(name);
        if (index != -1)
            return index;
        else if (names.length == 0)
            if (sql.contains("?"))
                throw new SQLException("Invalid sql " + sql);
            else
                throw new SQLException("Can not resolve parameter names from " + sql);
        else
            throw new SQLException("Can not find " + name + " in " + sql);
    }

    /**
     * Returns the 1-based position, -2 for an optional name, or -1; each pair of loops visits
     * every slot once, e.g. with lastIndex 2 of 5 names it checks 3, 4, then 0, 1, 2.
     */
    private int indexOf(String name) {
        final String[] names = this.names;
        final String[] optionalNames = this.optionalNames;
        if (names.length == 0 && optionalNames.length == 0)
            return -1;

        // Try where we stopped searching last time and want to continue, take most common scenario
        for (int i = lastIndex + 1; i < names.length; i++) {
            // Reference comparison, so it only matches when the caller passes the very String
            // instance stored here.
            if (names[i] == name) {
                lastIndex = i;
                return i + 1; // found
            }
        }

        // Cycle around
        for (int i = 0, lastIndex_ = lastIndex; i <= lastIndex_; i++) {
            if (names[i] == name) {
                lastIndex = i;
                return i + 1; // found
            }
        }

        // Try where we stopped searching last time and want to continue, take most common scenario
        for (int i = lastOptionalIndex + 1; i < optionalNames.length; i++) {
            if (optionalNames[i] == name) {
                lastOptionalIndex = i;
                return -2;
            }
        }

        // Cycle around
        for (int i = 0, lastOptionalIndex = this.lastOptionalIndex; i <= lastOptionalIndex; i++) {
            if (optionalNames[i] == name) {
                this.lastOptionalIndex = i;
                return -2;
            }
        }

        // Ignore case
        int nameHash = TextUtils.hash32IgnoreCase(name);
        for (int i = 0; i < names.length; i++) {
            // Overwriting the stored name keeps hashCodes[i] valid, because the new spelling
            // hashes the same when case is ignored.
            if (hashCodes[i] == nameHash && names[i].equalsIgnoreCase(name)) {
                names[i] = name; // remember this spelling so the next lookup matches by identity
                lastIndex = i;
                return i + 1;
            }
        }
        // Optional names have no precomputed hashes, so each is compared in full.
        for (int i = 0; i < optionalNames.length; i++) {
            if (optionalNames[i].equalsIgnoreCase(name)) {
                optionalNames[i] = name;
                lastOptionalIndex = i;
                return -2;
            }
        }
        return -1;
    }

    public String getSql() {return sql;}
    @Override public int size() {return names.length;}
    @Override public String get(int index) { return names[index]; }
    /**
     * Only regular columns count; an optional-name hit returns -2 and so is not contained.
     */
    @Override public boolean contains(String name) { return indexOf(name) >= 1; }
}
