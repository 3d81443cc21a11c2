/*
 * Starts a real MCLogFileCollectorImpl web service on port 8900 in setUp, with this test source
 * dir and four commands, and reaches it through an MTOM-enabled XFire proxy. testServer downloads
 * the zip through that proxy and checks its size. It then starts a second service on the same
 * requested port and expects it to end up on a higher port. tearDown stops the first service.
 */
package nl.ixvodex.fews.master.common.logcollector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;

import junit.framework.Test;
import junit.framework.TestCase;

import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.requestcontext.TestRequestContext;
import nl.ixvodex.fews.master.common.util.TestMCPackage;

import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class LogFileTestCases extends TestCase {
    /**
     * Chunk size for copying the downloaded zip and for the output buffer.
     */
    private final static int BUFFER_SIZE = 2048;

    private MCLogFileCollectorImpl webService = null;

    /**
     * Port requested by both services; the second one is expected to get a higher one.
     */
    private final static int WEB_SERVICE_PORT = 8900;

    private MCLogFileCollector proxy = null;

    /**
     * Setup a MCLogFileCollectorImpl for testing.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
        // The request context is used only to obtain the source and is closed once the proxy
        // exists.
        final RequestContext theContext =
                new TestRequestContext(Source.newMCSource("MC_Test", "webservice"), "testprefix.");

        // A null host is passed just as main does when the config names no host.
        String host = null;
        webService = new MCLogFileCollectorImpl(theContext.getSource(), host, WEB_SERVICE_PORT);
        // Resolved against the working directory, so the test only finds its files when run from the
        // project root, which holds src/test/java.
        webService.addDirToZip(new File(System.getProperty("user.dir"), "src/test/java/nl/ixvodex/fews/master/common/logcollector"));

        // The same ping command is registered twice; the others are Windows commands
        // (tasklist.exe, cscript).
        webService.addCommandToRun("ping -n 2 localhost");
        webService.addCommandToRun("ping -n 2 localhost");
        webService.addCommandToRun("tasklist.exe");
        webService.addCommandToRun("cscript taskman.vbs 2");

        // The proxy targets the address the service publishes, not a fixed URL.
        proxy = createProxy(webService.getWebServiceAddress().toString());
        theContext.close();
    }

    /**
     * Stop the MCLogFileCollectorImpl web service.
     */
    @Override
    public void tearDown() throws Exception {
        // The null check lets tearDown run after a setUp that failed before the service was
        // created.
        if (webService != null) {
            webService.stopService();
            webService = null;
        }
        proxy = null;
        super.tearDown();
    }

    /**
     * Create a MCLogFileCollector web service proxy.
     *
     * @param url
     *                 to the (xfire) web service.
     * @return a MCLogFileCollector object, the web service proxy.
     * @throws MalformedURLException
     */
    private static MCLogFileCollector createProxy(final String url) throws MalformedURLException {
        final ObjectServiceFactory serviceFactory = new ObjectServiceFactory();
        final Service service = serviceFactory.create(MCLogFileCollector.class);
        final XFireProxyFactory proxyFactory = new XFireProxyFactory();

        final MCLogFileCollector mcLogFileCollector =
                (MCLogFileCollector)proxyFactory.create(service, url);

        // MTOM is enabled on the client so that the zip DataSource is sent as a binary attachment.
        final Client client = Client.getInstance(mcLogFileCollector);
        client.setProperty("mtom-enabled", "true");

        return mcLogFileCollector;
    }

    /**
     * Test the test web service.
     */
    public void testServer() throws Exception {
        int size = 0;
        final File tmp = File.createTempFile("test", ".zip");
        try (final FileOutputStream fos = new FileOutputStream(tmp);
            final BufferedInputStream is =
                    new BufferedInputStream(proxy.getZipFileDataSource().getInputStream());
            BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE)) {
            byte data[] = new byte[BUFFER_SIZE];
            int count;
            // Copies the stream in chunks of up to 2048 bytes and sums the counts into size.
            while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
                dest.write(data, 0, count);
                size += count;
            }
            dest.flush();
        }
        // A zip holding the test sources and command output is expected to exceed 2000 bytes.
        assertTrue("Created zipfile too small" + size, size > 2000);

        /* An new MCLogFileCollectorImpl should start at another port number than the
         * one that is already running.
         */
        final RequestContext secondContext =
                new TestRequestContext(Source.newMCSource("MC_Test1", "webservice1"), "testprefix1.");
        final MCLogFileCollectorImpl secondLogFileCollectorImpl = new MCLogFileCollectorImpl(secondContext.getSource(), null, WEB_SERVICE_PORT);
        // Port 8900 is already taken by the first service, so a second one must land on a strictly
        // higher port.
        if (secondLogFileCollectorImpl.getPortNumber() <= webService.getPortNumber()) {
            fail("second MCLogFileCollectorImpl not started " + secondLogFileCollectorImpl.getPortNumber());
        }
        secondContext.close();
    }

    /**
     * The suite is wrapped in the project's TestMCPackage.
     */
    public static Test suite() {
        return new TestMCPackage(LogFileTestCases.class);
    }
}
