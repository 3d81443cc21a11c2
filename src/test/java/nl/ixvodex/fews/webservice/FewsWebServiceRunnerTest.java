/*
 * Starts a web service on a free localhost port in each test, calls it with
 * FewsWebServiceInvokerStub.main2 using the arguments built by args, and checks the reply file or
 * the thrown fault. The first two tests give the service a workflow runner in code:
 * FewsWebServiceImplMC gets one that creates and runs tasks, and FewsWebServiceImpl gets a lambda
 * that writes the output file itself. Both are disposed in a finally block. The third test starts
 * the service through FewsWebServiceRunner.main from an XML configuration, then waits for its port
 * to accept connections.
 */
package nl.ixvodex.fews.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ixvodex.util.MainMethodArgs;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FEWS web service (XFire SOAP on localhost) called by FewsWebServiceInvokerStub: the service
 * exports the client's series as the task's PI input, runs the task and sends the task's PI output
 * back. FewsWebServiceRunner is started from its main with a configuration file.
 */
class FewsWebServiceRunnerTest {
    /**
     * The client's PI input; the tests expect location Vik with value 2.25 in it, since the fake
     * runners echo it back.
     */
    private static final String INPUT = "src/test/resources/hbv/adapter/input.xml";

    @TempDir
    File dir;

    @Test
    void invokerGetsTheTaskOutput() throws Exception {
        // Records each created task as clientId:workflowId:time0 in milliseconds.
        List<String> calls = new ArrayList<>();
        int port = freePort();
        // The %TASK_ID% placeholder in both paths gives each task its own input and output file;
        // runTask below reads in/task1/input.xml, so the service must already have written the
        // client's series there under the returned task id.
        FewsWebServiceImplMC service = new FewsWebServiceImplMC(dir + "/in/%TASK_ID%/input.xml",
                new String[]{dir + "/out/%TASK_ID%/output.xml"}, port, new FewsWebServiceImplMC.WorkflowRunner() {
            public String createTask(String workflowId, String taskGroup, String clientId, Date start, Date time0, Date end) throws Exception {
                if (workflowId.equals("missing")) throw new Exception("Workflow missing not configured");
                // time0 "201001010000" is expected as 1262304000000 ms, which is 2010-01-01 00:00
                // UTC, so the date string must be read as UTC.
                calls.add(clientId + ":" + workflowId + ":" + time0.getTime());
                return "task1";
            }

            public String runTask(String taskId) throws Exception {
                File output = new File(dir, "out/" + taskId + "/output.xml");
                // Copying input to output makes the reply the client's own series, which the
                // assertions below then find.
                Files.copy(new File(dir, "in/" + taskId + "/input.xml").toPath(), output.toPath());
                return "run1";
            }
        });
        try {
            File reply = new File(dir, "reply.xml");
            FewsWebServiceInvokerStub.main2(args(port, "wf1", reply));
            // Exactly one task is created for the successful call.
            assertEquals(List.of("client1:wf1:1262304000000"), calls);
            String text = Files.readString(reply.toPath());
            assertTrue(text.contains("<locationId>Vik</locationId>") && text.contains("value=\"2.25\""), text);

            // error path: the task cannot be created; the fault reaches the client
            Exception e = assertThrows(Exception.class, () -> FewsWebServiceInvokerStub.main2(args(port, "missing", new File(dir, "reply2.xml"))));
            // The fault message must contain both the service's wrapping text and the runner's
            // original message.
            assertTrue(e.getMessage().contains("Creating task for workflow missing failed") && e.getMessage().contains("Workflow missing not configured"), e.getMessage());
        } finally {
            service.dispose();
        }
    }

    @Test
    void concurrentRequestsEachGetTheirOwnWorkflowOutput() throws Exception {
        int port = freePort();
        File input = new File(dir, "input.xml");
        File output = new File(dir, "output.xml");
        // Both requests share one input and one output file. The "slow" workflow changes 2.25 to
        // 7.75 and then sleeps 1.5 s, so the "fast" request, started 0.5 s later, arrives while
        // the slow one is still running.
        FewsWebServiceImpl service = new FewsWebServiceImpl(input, new File[]{output}, port, (clientId, workflowId, start, time0, end) -> {
            String text = Files.readString(input.toPath());
            Files.writeString(output.toPath(), workflowId.equals("slow") ? text.replace("2.25", "7.75") : text);
            if (workflowId.equals("slow")) Thread.sleep(1500);
        });
        try {
            File slowReply = new File(dir, "slow.xml");
            Thread slow = new Thread(() -> {
                try {
                    FewsWebServiceInvokerStub.main2(args(port, "slow", slowReply));
                } catch (Exception e) {
                    // A failure in this thread does not fail the test itself; it shows up when the
                    // slow reply file is missing or lacks 7.75.
                    throw new RuntimeException(e);
                }
            });
            slow.start();
            // Gives the slow request time to reach the service before the fast one is sent.
            Thread.sleep(500);
            // the second request must not overwrite the files of the one still running
            FewsWebServiceInvokerStub.main2(args(port, "fast", new File(dir, "fast.xml")));
            slow.join();
            // The slow reply must still hold its own 7.75 after the fast request has written plain
            // 2.25 to the same output file.
            assertTrue(Files.readString(slowReply.toPath()).contains("value=\"7.75\""));
        } finally {
            service.dispose();
        }
    }

    @Test
    void runnerStartsItsWebServiceFromTheConfiguration() throws Exception {
        int port = freePort();
        File config = new File(dir, "webservice.xml");
        // The MC task web service gets a second free port and the service under test gets the
        // first; timeOutSeconds is 1.
        Files.writeString(config.toPath(), "<webService xmlns=\"http://www.ixvodex.nl/fews\">"
                + "<inputPiTimeSeriesFile>" + dir + "/in/%TASK_ID%/input.xml</inputPiTimeSeriesFile>"
                + "<mcTaskWebService><hostname>localhost</hostname><port>" + freePort() + "</port></mcTaskWebService>"
                + "<outputPiTimeSeriesFile>" + dir + "/out/%TASK_ID%/output.xml</outputPiTimeSeriesFile>"
                + "<port>" + port + "</port><timeOutSeconds>1</timeOutSeconds></webService>");
        // main returns while the service keeps running, which the loop below relies on.
        FewsWebServiceRunner.main(new String[]{config.getPath()});
        // Tries to connect up to 101 times, 100 ms apart (about 10 s), before the test fails.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                break;
            } catch (Exception e) {
                if (i == 100) throw new AssertionError("no web service on port " + port);
                Thread.sleep(100);
            }
        }
    }

    /**
     * Eight positional values, each paired by position with the argument name at the same index.
     */
    private static MainMethodArgs args(int port, String workflowId, File out) {
        return new MainMethodArgs(new String[]{"http://localhost:" + port + "/FewsWebService", "client1", workflowId,
                "201001010000", "201001010000", "201001020000", new File(INPUT).getAbsolutePath(), out.getPath()},
                new String[]{"webserviceUrl", "clientId", "workflowId", "forecastStartDateTime", "forecastDateTime0",
                        "forecastEndDateTime", "piInputFile", "piOutputFile"});
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port. The socket closes before the port is
        // returned, so the port is free but not reserved.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
