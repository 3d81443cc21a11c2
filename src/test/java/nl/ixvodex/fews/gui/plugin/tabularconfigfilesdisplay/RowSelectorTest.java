/*
 * Fills an in-memory HSQLDB table and runs RowSelector over a scrollable result set, to check that
 * a wanted id is matched only in the named column.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RowSelectorTest {

    @Test
    void numberInOtherIntegerColumnDoesNotSelectRow() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:rowselector;shutdown=true", "SA", "");
             Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            statement.execute("CREATE TABLE LOCATIONS (ID VARCHAR(10), N INTEGER)");
            // Row A has 7 in its integer column N, and row '7' has 7 as its id; only the second
            // may match.
            statement.execute("INSERT INTO LOCATIONS VALUES ('A', 7), ('7', 1)");
            ResultSet resultSet = statement.executeQuery("SELECT ID, N FROM LOCATIONS ORDER BY N DESC");
            RowSelector rowSelector = new RowSelector();
            rowSelector.calculateMatchingRows(resultSet, Set.of("7"), Integer.MIN_VALUE, "ID");
            // Sorting by N descending puts A at row 0 and '7' at row 1, so the expected selection
            // is row 1 alone.
            assertEquals(List.of(1), rowSelector.getSelectedRows());
        }
    }
}
