/*
 * Console host that starts a FewsWebServiceImpl on a given port, with a database file and a local
 * file, and keeps it running until a byte or end of stream arrives on standard input, after which
 * it disposes the service. The service is given a runner that calls syncFtp. With exactly six
 * arguments syncFtp uploads the database file to an FTP server and downloads the result into the
 * local file. Otherwise it returns without doing anything.
 */
package nl.ixvodex.fews.webservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.ixvodex.util.LogUtils;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stub for generic configurable FEWS web service
 */
public class FewsWebServiceStub {
    static {
        LogUtils.initConsole();
    }
    private static final Logger log = LogManager.getLogger();
    private FewsWebServiceStub() {
    }

    public static void main(String[] args) throws Exception {
        LogUtils.init(new File("webserviceLog.txt"), 5);
        final File db = new File(args[0]);
        final File localFile = new File(args[1]);
        // The fourth to sixth arguments are used as FTP host, user and password; with any count
        // other than six all three stay null, which turns syncFtp into a no-op, while the port is
        // still read from the third argument.
        final String runWarmState = args.length == 6 ? args[3] : null;
        final String runForecast = args.length == 6 ? args[4] : null;
        final String runAssessment = args.length == 6 ? args[5] : null;
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                try {
                    syncFtp(runWarmState, runForecast, runAssessment, db, localFile);
                } catch (IOException e) {
                    // Runnable.run cannot throw checked exceptions, so an FTP failure reaches the
                    // service as a RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        };
        int port = Integer.parseInt(args[2]);
        FewsWebServiceImpl service = new FewsWebServiceImpl(db, new File[]{localFile}, port, runner);
        //noinspection ResultOfMethodCallIgnored
        System.in.read();
        service.dispose();
    }


    /**
     * Connects, logs in, switches to passive mode, uploads db as webservice_input.xml, downloads
     * webservice_output.xml and writes it to localFile; the connection is closed in the finally
     * block on both success and failure.
     */
    private static void syncFtp(String runWarmState, String runForecast, String runAssessment, File db, File localFile) throws IOException {
        if (runWarmState == null)
            return;
        // now do FTP
        FTPClient ftp = new FTPClient();
        ftp.connect(runWarmState);
        try {
            if (!ftp.login(runForecast, runAssessment))
                throw new IOException("FTP login failed: " + ftp.getReplyString());
            // Passive mode makes the client open the data connections, which usually gets through
            // firewalls and NAT.
            ftp.enterLocalPassiveMode();
            {
                FileInputStream is = new FileInputStream(db);
                try {
                    ftp.storeFile("webservice_input.xml", is);
                } finally {
                    is.close();
                }
            }
            {
                // The download is buffered in memory first, so localFile is opened only after a
                // successful retrieval and a failed download leaves its previous contents
                // untouched.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                if (!ftp.retrieveFile("webservice_output.xml", buffer))
                    throw new IOException("Download of webservice_output.xml failed: " + ftp.getReplyString());
                FileOutputStream os = new FileOutputStream(localFile);
                try {
                    buffer.writeTo(os);
                } finally {
                    os.close();
                }
            }
        } finally {
            ftp.disconnect();
        }
    }

}
