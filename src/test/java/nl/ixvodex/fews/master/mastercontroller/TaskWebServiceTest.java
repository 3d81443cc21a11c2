/*
 * Starts a master controller in its own JVM on a fresh PostgreSQL test database, and starts a web
 * service runner that forwards requests to the MC's task web service port. It then sends one
 * request for the MC_SystemAlerter workflow through the invoker stub and checks the created task,
 * its run and its input file, both in the database and on disk. After both processes are killed,
 * the run's status is set to approved by SQL. An in-process TaskWebService is then asked to run
 * the same task and must return its task run id within 30 seconds. Before any of this,
 * DatabaseInitialization runs as its own program, and every check reads the database through the
 * query helper.
 */
package nl.ixvodex.fews.master.mastercontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.mastercontroller.processes.taskwebservice.TaskWebService;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.fews.webservice.FewsWebServiceInvokerStub;
import nl.ixvodex.fews.webservice.FewsWebServiceRunner;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.MainMethodArgs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The master controller serves its task web service (FEWS_MC_mc00_TASK_WEB_SERVICE_PORT); a client's
 * request to FewsWebServiceRunner creates a task in the MC database and runs it: the MC's own system
 * alerter workflow, which the MC completes itself (it writes no PI output, so the reply is empty).
 */
class TaskWebServiceTest {
    /**
     * Surefire passes the test class path in this property; outside Surefire the JVM's own class
     * path is used, so the child MC process sees the same classes as the test.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    @TempDir
    Path dir;

    @Test
    void runnerRequestCreatesAndRunsATaskAtTheMc() throws Exception {
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                // Sets mcId MC00 before initialization; the descriptor built near the end of the
                // test uses the same id.
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            // DatabaseInitialization runs as a separate program with the client config just
            // written; a non-zero exit fails the test and shows the program's output.
            McProgram init = McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml");
            assertEquals(0, init.exitCode, init.toString());

            Path lib = Files.createDirectories(dir.resolve("bin/linux"));
            // The MC child gets this directory as java.library.path, so the JNA dispatch library
            // is copied here from the JNA jar before the MC starts.
            try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
                Files.copy(in, lib.resolve("libjnidispatch.so"));
            }
            Path home = Files.createDirectories(dir.resolve("home"));
            // Two ports chosen by the OS: one for the MC's task web service, one for the runner's
            // endpoint that the invoker calls.
            int mcPort = freePort();
            int port = freePort();
            // The MC runs in its own JVM with stdout and stderr merged into mc.out, which
            // waitForPort shows if the MC dies or never opens its port.
            ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", CLASS_PATH, "-Djava.library.path=" + lib, "-Dmc.dir=" + home.resolve("mc00"), MasterController.class.getName())
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("mc.out").toFile());
            // The MC reads its home directory, database URL and user, and task web service port
            // from these variables.
            builder.environment().put("FEWS_MC_HOME_DIR", home.toString());
            builder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
            builder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
            builder.environment().put("FEWS_MC_mc00_TASK_WEB_SERVICE_PORT", String.valueOf(mcPort));
            Process mc = builder.start();
            // The runner writes each request's input to in/<task id>/input.xml, reaches the MC at
            // mcPort, and uses a one-second timeout.
            Files.writeString(dir.resolve("webservice.xml"), "<webService xmlns=\"http://www.ixvodex.nl/fews\">"
                    + "<inputPiTimeSeriesFile>" + dir + "/in/%TASK_ID%/input.xml</inputPiTimeSeriesFile>"
                    + "<mcTaskWebService><hostname>localhost</hostname><port>" + mcPort + "</port></mcTaskWebService>"
                    + "<outputPiTimeSeriesFile>" + dir + "/output.xml</outputPiTimeSeriesFile>"
                    + "<port>" + port + "</port><timeOutSeconds>1</timeOutSeconds></webService>");
            Process runner = McProgram.start(dir, List.of(), FewsWebServiceRunner.class.getName(), "webservice.xml");
            try {
                // Both ports must accept connections before the request is sent; the MC's log
                // becomes the failure message if it does not come up.
                waitForPort(mcPort, mc, dir.resolve("mc.out"));
                waitForPort(port, runner, null);
                // the system alerter writes no PI output: the reply holds no series, which the invoker refuses to write
                Exception noSeries = assertThrows(Exception.class, () -> FewsWebServiceInvokerStub.main2(new MainMethodArgs(new String[]{
                        "http://localhost:" + port + "/FewsWebService", "client1", "MC_SystemAlerter", "201001010000", "201001010000", "201001020000",
                        "src/test/resources/hbv/adapter/input.xml", dir.resolve("reply.xml").toString()}, new String[]{"webserviceUrl", "clientId",
                        "workflowId", "forecastStartDateTime", "forecastDateTime0", "forecastEndDateTime", "piInputFile", "piOutputFile"})));
                assertTrue(noSeries.getMessage().contains("No TimeSeries to be Written"), noSeries.toString());
                // Worked example of the concatenation: ownerMcId MC00, description 'Webservice
                // call by client1', dispatch FSS id *synch and run status C give the expected
                // string; only the first joined row is read.
                assertEquals("MC00 Webservice call by client1 *synch C", query(database, "SELECT t.ownerMcId || ' ' || t.description || ' '"
                        + " || r.taskDispatchFssId || ' ' || r.taskRunStatus FROM Tasks t JOIN TaskRuns r ON r.taskId = t.taskId WHERE t.workflowId = 'MC_SystemAlerter'"));
                // The input file is looked for under in/ in a directory named by the task id with
                // each ':' replaced by '_'.
                assertTrue(Files.exists(dir.resolve("in").resolve(query(database, "SELECT taskId FROM Tasks WHERE workflowId = 'MC_SystemAlerter'").replace(':', '_')).resolve("input.xml")));
            } finally {
                // Killing both processes in finally keeps them from outliving a failed assertion;
                // the wait lets the MC end before the test uses the database on its own below.
                runner.destroyForcibly();
                mc.destroyForcibly();
                mc.waitFor(30, TimeUnit.SECONDS);
            }
            // a run that made its forecast current ends approved (A), as a shell's run of the runner's task does: finished and successful
            String taskId = query(database, "SELECT taskId FROM Tasks WHERE workflowId = 'MC_SystemAlerter'");
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "")) {
                // A separate JDBC connection with an empty password changes the run's status
                // outside the MC, so the in-process service below finds an approved run.
                c.createStatement().executeUpdate("UPDATE TaskRuns SET taskRunStatus = 'A' WHERE taskId IN (SELECT taskId FROM Tasks WHERE workflowId = 'MC_SystemAlerter')");
            }
            try (ExtendedDataSource dataSource = database.openDataSource()) {
                // The service is built in this JVM over a new data source for MC00. runSingleTask
                // must return the task run id of the task's run, and the preemptive timeout fails
                // the test rather than letting it hang.
                TaskWebService service = new TaskWebService(new McDescriptor("MC00", 0, 0, 0, null, "localhost", 0, 0, 0), dataSource, 0);
                assertEquals(query(database, "SELECT r.taskRunId FROM Tasks t JOIN TaskRuns r ON r.taskId = t.taskId WHERE t.workflowId = 'MC_SystemAlerter'"),
                        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> service.runSingleTask(taskId)));
            }
        }
    }

    private static void waitForPort(int port, Process process, Path out) throws Exception {
        // Retries every 100 ms for up to 600 attempts, about a minute, and fails early once the
        // process is no longer alive; a successful connection is closed at once.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                return;
            } catch (Exception e) {
                assertTrue(i < 600 && process.isAlive(), out == null ? "no service on port " + port : Files.readString(out));
                Thread.sleep(100);
            }
        }
    }

    /**
     * Binding port 0 lets the OS pick a free port, which is released again for the caller to use.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Opens a new connection for every query and returns the first column of the first row as a
     * string, or null when there is no row.
     */
    private static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
