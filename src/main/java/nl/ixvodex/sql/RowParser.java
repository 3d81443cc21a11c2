package nl.ixvodex.sql;

/**
 * Turns the current row of a result set into an object; null means the row is skipped.
 */
@FunctionalInterface
public interface RowParser<T> {
    T parseRow(ExtendedResultSet resultSet) throws Exception;
}
