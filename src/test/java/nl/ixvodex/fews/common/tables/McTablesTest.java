package nl.ixvodex.fews.common.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Table classes of the MC database, on a new MC database on PostgreSQL. */
class McTablesTest {
    private static McTestDatabase database;
    private static ExtendedDataSource dataSource;

    @BeforeAll
    static void createDatabase() throws Exception {
        database = new McTestDatabase();
        dataSource = database.openDataSource();
        try (ExtendedConnection connection = dataSource.getConnection()) {
            FewsSqlUtils.setMcId(connection, "MC00");
        }
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        if (dataSource != null) dataSource.close();
        if (database != null) database.close();
    }

    private static void insertUser(long entryId, String userName) throws Exception {
        dataSource.execute("INSERT INTO Users (mcId, entryId, userName)", statement -> {
            statement.setString("mcId", "MC00");
            statement.setLong("entryId", entryId);
            statement.setString("userName", userName);
            FewsSqlUtils.commitInsert(statement);
        });
    }

    /** Rows keep their entryIds below the sequence's value, as rows written by the table classes do. */
    private static long nextEntryId() throws Exception {
        return dataSource.getLong("SELECT NEXT VALUE FOR entryIdSequence");
    }

    private static void insertAccessKeyHash(User user, String accessKeyHash) throws Exception {
        long entryId = nextEntryId();
        dataSource.execute("INSERT INTO AccessKeyHashes (mcId, entryId, userMcId, userEntryId, accessKeyHash)", statement -> {
            statement.setString("mcId", "MC00");
            statement.setLong("entryId", entryId);
            statement.setString("userMcId", user.getMcId());
            statement.setLong("userEntryId", user.getEntryId());
            statement.setString("accessKeyHash", accessKeyHash);
            FewsSqlUtils.commitInsert(statement);
        });
    }

    /** A user with two hash rows sets a new hash: both reads give that hash, not the larger old one of the other row. */
    @Test
    void theHashJustSetIsReadBackForAUserWithTwoRows() throws Exception {
        User user = new User("MC00", nextEntryId(), "twoRows", "Two Rows", "two.rows@localhost");
        insertUser(user.getEntryId(), user.getUserName());
        insertAccessKeyHash(user, "z-old");
        insertAccessKeyHash(user, "m-old");
        AccessKeyHashesTable table = new AccessKeyHashesTable(dataSource);

        table.set(user, "a-new");

        assertEquals("a-new", table.getHash(user));
        try (ExtendedConnection connection = dataSource.getConnection()) {
            assertEquals("a-new", AccessKeyHashesTable.getHash(connection, user));
        }
    }

    /** A stored entryId one above the value the validation draws: the sequence is moved past it, so no id is handed out twice. */
    @Test
    void theEntryIdSequenceIsMovedPastAnIdOneAboveItsValue() throws Exception {
        long value = nextEntryId();
        // the validation draws value + 1; the highest stored id is one above that
        insertUser(value + 2, "aboveTheSequence");

        new SequencesValidater(false, "MC00", FewsSqlUtils.getDatabaseIntId(dataSource), dataSource).run();

        assertTrue(dataSource.getLong("SELECT NEXT VALUE FOR entryIdSequence") > value + 2);
    }

    private static void insertTask(String taskId, String taskStatus) throws Exception {
        dataSource.execute("INSERT INTO Tasks (taskId, workflowId, ownerMcId, taskStatus, taskFirstDueTime, expiryTime)", statement -> {
            statement.setString("taskId", taskId);
            statement.setString("workflowId", "ImportObserved");
            statement.setString("ownerMcId", "MC00");
            statement.setString("taskStatus", taskStatus);
            statement.setTimestamp("taskFirstDueTime", 0L);
            statement.setTimestamp("expiryTime", 4102444800000L);
            FewsSqlUtils.commitInsert(statement);
        });
    }

    /** The module run times tasks of an owner read first: its pending tasks read next are still only the pending one. */
    @Test
    void thePendingTasksReadAfterTheModuleRunTimesTasksAreOnlyThePendingOne() throws Exception {
        insertTask("pendingTask", "P");
        insertTask("scheduledTask", "S");
        TasksTable table = new TasksTable(dataSource);

        assertEquals(2, table.getModuleRunTimesTasks("MC00", "ImportObserved").length);
        Task[] pending = table.getPendingTasks("MC00");

        assertEquals(1, pending.length);
        assertEquals("pendingTask", pending[0].getTaskId());
    }

    /** updateAll on a deleted fss group: the row stays deleted. */
    @Test
    void updateAllLeavesADeletedFssGroupDeleted() throws Exception {
        McDescriptor mc = new McDescriptor("MC00", 0, 0, 0, null, "localhost", 0, 0, 0);
        FssGroupsTable table = new FssGroupsTable(dataSource);
        FssGroup group = table.addIfAbsent(mc, "deletedGroup");
        table.deleteAll(new FssGroup[]{group});

        table.updateAll(new FssGroup[]{group});

        assertNull(table.getFssGroup(mc, "deletedGroup"));
    }
}
