/*
 * Tests ModifiersTable and ModuleParameterModifiersTable against a new Derby database built by the
 * local master data store SQL script. Each test writes one modifier, scans it back and compares
 * its fields. open creates the database and runs the script before returning the data source,
 * which each test closes in finally. descriptor builds a fixed modifier that differs only in the
 * system activity it belongs to.
 */
package nl.ixvodex.fews.system.data.tables;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.SqlScript;

/**
 * Modifiers written to a local Derby store read back as they were written.
 */
class ModifiersTableTest {
    @TempDir
    Path dir;

    /**
     * Each test passes an activity added through a SystemActivityDescriptors on the same data
     * source.
     */
    private static ModifierDescriptor descriptor(SystemActivityDescriptor session) {
        return new ModifierDescriptor(session, 1, "m", "d", "u", true, Period.ANY_TIME, true, 0, 1, "none",
                1000000000000L, 1000000000000L, 4102444800000L, Long.MAX_VALUE, false);
    }

    private ExtendedDataSource open() throws Exception {
        ExtendedDataSource dataSource = new DerbyExtendedDataSource.Builder().setDir(dir.resolve("db").toFile()).setCreateIfNotExist(true).create();
        ExtendedConnection connection = dataSource.getConnection();
        try {
            // The script creates the tables on a connection that is closed even if the script
            // fails.
            new SqlScript("local_master_datastore_isosql99.sql").execute(connection);
        } finally {
            connection.close();
        }
        return dataSource;
    }

    @Test
    void modifierNotEnabledInEnsembleRunStaysSo() throws Exception {
        ExtendedDataSource dataSource = open();
        try {
            SystemActivityDescriptors activities = new SystemActivityDescriptors(new SystemActivitiesTable(dataSource));
            ModifiersTable table = new ModifiersTable(dataSource);
            table.addAll(new ModifierDescriptor[] {descriptor(activities.add(SystemActivityType.SO))});
            // continueScan returns the written modifier, and its ensemble run flag is still false.
            assertFalse(table.continueScan(activities)[0].isEnabledInEnsembleRun());
        } finally {
            dataSource.close();
        }
    }

    @Test
    void modifierOfTwoFilesKeepsXmlWithPipe() throws Exception {
        ExtendedDataSource dataSource = open();
        try {
            SystemActivityDescriptors activities = new SystemActivityDescriptors(new SystemActivitiesTable(dataSource));
            ModifiersTable modifiersTable = new ModifiersTable(dataSource);
            ModifierDescriptor descriptor = descriptor(activities.add(SystemActivityType.SO));
            modifiersTable.addAll(new ModifierDescriptor[] {descriptor});
            ModuleParameterModifiersTable table = new ModuleParameterModifiersTable(dataSource);
            // The XML holds a pipe and there are two config file names. Both must come back
            // unchanged, so neither the names nor the XML may be split or joined at the pipe.
            String xml = "<parameters><string>a|b</string></parameters>";
            table.addAll(new ModuleParameterModifier[] {new ModuleParameterModifier(descriptor, new String[] {"f1", "f2"}, xml)});
            // Reading module parameter modifiers needs both the activities and a
            // ModifierDescriptors over the modifiers table written above.
            ModuleParameterModifier read = table.continueScan(activities, new ModifierDescriptors(modifiersTable, activities, 0))[0];
            assertArrayEquals(new String[] {"f1", "f2"}, read.getConfigFileNames());
            assertEquals(xml, read.getConfigXml());
        } finally {
            dataSource.close();
        }
    }
}
