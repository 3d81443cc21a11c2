/*
 * Stand-alone test service that serves FewsWebServiceImpl without running any workflow. Arguments
 * are the input file, the output file and the port; the FTP host, user and password are read only
 * when exactly six arguments are given. Each workflow request only logs and then, when FTP is
 * configured, uploads the input file as webservice_input.xml and downloads webservice_output.xml
 * over the output file. The service keeps serving until one byte, or end of input, is read from
 * standard input.
 */
package nl.ixvodex.fews.webservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsWebServiceStub {
    static {
        // Runs when the class loads, before the logger field below is initialised.
        LogUtils.initConsole();
    }

    private static final Logger log = LogManager.getLogger();

    private FewsWebServiceStub() {
    }

    public static void main(String[] args) throws Exception {
        ThreadUtils.registerThread();
        LogUtils.init(new File("webserviceLog.txt"), 5);

        final File inputFile = new File(args[0]);
        final File outputFile = new File(args[1]);

        // With any count other than six, all three FTP values are null and syncFtp returns at
        // once.
        final String ftpServerUrl = args.length == 6 ? args[3] : null;
        final String ftpUser = args.length == 6 ? args[4] : null;
        final String ftpPassword = args.length == 6 ? args[5] : null;

        final FewsWebServiceImpl.WorkflowRunner workflowrunner = new FewsWebServiceImpl.WorkflowRunner() {
            @Override
            public void run(String userId, String workflowName, Date startDateTime,
                            Date forecastTime0, Date forecastTimeEnd) {
                log.info("Workflow id " + workflowName + " forecastTime " + forecastTime0);
                log.info("No workflow runner availabe. Time series in " + outputFile + " returned");

                try {
                    syncFtp(ftpServerUrl, ftpUser, ftpPassword, inputFile, outputFile);
                } catch (Exception e) {
                    log.warn("Upload/Download to ftp failed");
                }
            }
        };

        final int port = Integer.parseInt(args[2]);
        FewsWebServiceImpl fewsWebService = new FewsWebServiceImpl(inputFile, new File[]{outputFile}, port, workflowrunner);
        // Blocks the main thread; pressing Enter or closing stdin leads to dispose.
        System.in.read();
        fewsWebService.dispose();
    }

    private static void syncFtp(String ftpServerUrl, String ftpUser, String ftpPassword, File inputFile, File outputFile) throws IOException {
        // No FTP host means nothing is transferred.
        if (ftpServerUrl == null) return;

        FTPClient ftp = new FTPClient();
        ftp.connect(ftpServerUrl);
        try {
            ftp.login(ftpUser,ftpPassword);
            // Passive mode makes the client open the data connections.
            ftp.enterLocalPassiveMode();

            // Uploads before downloading, so the remote side can see the new input before the
            // output is fetched.
            FileInputStream inputStream = new FileInputStream(inputFile);
            try {
                ftp.storeFile("webservice_input.xml", inputStream);
            } finally{
                inputStream.close();
            }

            FileOutputStream outputStream = new FileOutputStream(outputFile);
            try {
                ftp.retrieveFile("webservice_output.xml", outputStream);
            } finally {
                outputStream.close();
            }
        } finally {
            // Disconnects even when login or a transfer throws.
            ftp.disconnect();
        }
    }
}
