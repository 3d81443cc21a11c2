package nl.ixvodex.fews.master.common.logcollector;

import java.net.URL;

import junit.framework.Test;
import junit.framework.TestCase;

import nl.ixvodex.fews.master.common.util.TestMCPackage;

/**
 * Runs main in a background thread with the classpath config and uses the fixed up file in the
 * home dir, so the tests cannot run in parallel.
 */
public class MCLogCollectorServiceTest extends TestCase {

    /**
     * Start MCLogCollectorService via mainfunction
     * @throws Exception
     */
    public void testSingleStartStop() throws Exception {
        // A stale up file is removed first so the polling below cannot mistake it for the new one.
        // A file that cannot be deleted fails the test here.
        if (MCLogCollectorService.pidFile.exists()) {
            assertTrue(MCLogCollectorService.pidFile.delete());
        }
        Thread testStartStop = new Thread(new Runnable() {
            @Override
            public void run() {
                URL resource = getClass().getResource("fews.master.mc.conf");
                MCLogCollectorService.main(new String[]{resource.getFile()});
            }
        }, "testSingleStartStop");
        testStartStop.start();

        // Wait at a maximum 30 seconds until the pid file has been written
        int maxWaitTime = 30;
        int count = 0;
        // Polls once a second for about 31 seconds. On timeout it goes on and the assertNotNull
        // below fails.
        while (!MCLogCollectorService.pidFile.exists()) {
            Thread.sleep(1000);
            count++;
            if (count > maxWaitTime) {
                break;
            }
        }
        WebServiceAddress webServiceFromUpFile;
        String webServiceId;
        try {
            webServiceFromUpFile = MCLogCollectorService.getWebServiceFromUpFile();
            assertNotNull(webServiceFromUpFile);
            webServiceId = MCLogCollectorService.getWebServiceId(webServiceFromUpFile);
            assertNotNull(webServiceId);
        } finally {
            // Now stop the started mainfunction and wait for it to terminate
            testStartStop.interrupt();
            testStartStop.join(1000);
        }
        // The thread is interrupted, the webservice should now be down
        try {
            webServiceId = MCLogCollectorService.getWebServiceId(webServiceFromUpFile);
            // Either a null id or an exception counts as down. A failed assertNull is an Error, so
            // the catch below does not swallow it.
            assertNull("Webservice Id should be null! Found " + webServiceId, webServiceId);
        } catch (Exception e) {
            // Nothing needed
        }
    }


    /**
     * Trying to start a second logcollectorservice should do nothing, because the first should still be up and running
     * @throws Exception
     */
    public void testDoubleStart() throws Exception {
        // Relies on the test config enabling externalService. Otherwise the second main would
        // delete the up file and start its own service.
        if (MCLogCollectorService.pidFile.exists()) {
            assertTrue(MCLogCollectorService.pidFile.delete());
        }
        Thread testStart1 = new Thread(new Runnable() {
            @Override
            public void run() {
                URL resource = getClass().getResource("fews.master.mc.conf");
                MCLogCollectorService.main(new String[]{resource.getFile()});
            }
        }, "testStart1");
        testStart1.start();

        // Wait at a maximum 30 seconds until the pid file has been written
        int maxWaitTime = 30;
        int count = 0;
        while (!MCLogCollectorService.pidFile.exists()) {
            Thread.sleep(1000);
            count++;
            if (count > maxWaitTime) {
                break;
            }
        }
        WebServiceAddress webServiceFromUpFile;
        String webServiceId;
        try {
            webServiceFromUpFile = MCLogCollectorService.getWebServiceFromUpFile();
            assertNotNull(webServiceFromUpFile);
            int firstPort = webServiceFromUpFile.getPort();
            webServiceId = MCLogCollectorService.getWebServiceId(webServiceFromUpFile);
            assertNotNull(webServiceId);
            // Now start a new mainfunction
            Thread testStart2 = new Thread(new Runnable() {
                @Override
                public void run() {
                    URL resource = getClass().getResource("fews.master.mc.conf");
                    MCLogCollectorService.main(new String[]{resource.getFile()});
                }
            }, "testStart2");
            testStart2.start();
            // Wait at a maximum 30 seconds until the second thread stops
            count = 0;
            // The second main is expected to return by itself once it finds the first service
            // answering.
            while (testStart2.isAlive()) {
                Thread.sleep(1000);
                count++;
                if (count > maxWaitTime) {
                    break;
                }
            }
            // If the second start thread is still running, kill it. Some error has occured
            if (testStart2.isAlive()) {
                testStart2.interrupt();
                testStart2.join(1000);
            }
            // The second thread has stopped because the webservice is still running
            webServiceFromUpFile = MCLogCollectorService.getWebServiceFromUpFile();
            assertNotNull(webServiceFromUpFile);
            int secondPort = webServiceFromUpFile.getPort();
            // An unchanged port shows that the second run left the up file alone.
            assertEquals(firstPort,secondPort);
        } finally {
            // Now stop the first started mainfunction and wait for it to terminate
            testStart1.interrupt();
            testStart1.join(1000);
        }
        // The thread is interrupted, the webservice should now be down
        try {
            webServiceId = MCLogCollectorService.getWebServiceId(webServiceFromUpFile);
            assertNull("Webservice Id should be null! Found " + webServiceId, webServiceId);
        } catch (Exception e) {
            // Nothing needed
        }
    }

    /**
     * A stale up file with an empty first line must not keep the service from starting.
     */
    public void testStartWithEmptyUpFile() throws Exception {
        new java.io.FileWriter(MCLogCollectorService.pidFile).close();
        Thread testStart = new Thread(new Runnable() {
            @Override
            public void run() {
                MCLogCollectorService.main(new String[]{getClass().getResource("fews.master.mc.conf").getFile()});
            }
        }, "testStartWithEmptyUpFile");
        testStart.start();
        WebServiceAddress webServiceFromUpFile = null;
        for (int count = 0; webServiceFromUpFile == null && testStart.isAlive() && count < 30; count++) {
            Thread.sleep(1000);
            webServiceFromUpFile = MCLogCollectorService.getWebServiceFromUpFile();
        }
        assertNotNull(webServiceFromUpFile);
        assertNotNull(MCLogCollectorService.getWebServiceId(webServiceFromUpFile));
        testStart.interrupt();
        testStart.join(1000);
    }

    public static Test suite() {
        return new TestMCPackage(MCLogCollectorServiceTest.class);
    }
}
