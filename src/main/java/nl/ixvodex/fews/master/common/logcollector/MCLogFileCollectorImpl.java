/*
 * Runs an embedded XFire HTTP server that publishes this object as the MCLogFileCollector web
 * service and, on request, builds a zip holding a system report plus the files of registered
 * directories. The constructor binds the server to the first usable port at or above the requested
 * one and derives the service address from it. Callers register directories (optionally with an
 * entry prefix) and commands before zips are requested. getZipFileDataSource builds each zip in a
 * temporary file through getZipFile and zipDir, which share one copy buffer, and schedules the
 * file's deletion on a daemon timer.
 */
package nl.ixvodex.fews.master.common.logcollector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataSource;
import javax.activation.FileDataSource;

import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;

import org.apache.log4j.Logger;
import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.server.http.XFireHttpServer;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.mortbay.util.MultiException;

public class MCLogFileCollectorImpl implements MCLogFileCollector {
    private static final Logger log = Logger.getLogger(MCLogFileCollectorImpl.class);
    /**
     * Set to null by stopService, so getServer returns null after shutdown.
     */
    private XFireHttpServer myServer;
    private final List<File> dirsToZip = new ArrayList<File>();
    private final List<String> commandsToRun = new ArrayList<String>();
    /**
     * Optional entry-name prefix per directory; directories added without one have no key, so
     * zipDir receives null and stores their entries unprefixed.
     */
    private final Map<File, String> dirPrefixes = new HashMap<File, String>();
    private final WebServiceAddress webServiceAddress;
    private final Source source;
    private static final int BUFFER_SIZE = 2048;
    /**
     * One buffer is shared by every copy loop of this instance; getZipFile is synchronized so only
     * one zip is built at a time.
     */
    private final byte[] data = new byte[BUFFER_SIZE];
    /**
     * Port the server actually bound to, or -1 when no port in the scanned range worked.
     */
    private final int portNumber;
    /**
     * Daemon timer, so pending temp-file deletions do not keep the JVM alive; one timer serves
     * every zip request of this collector.
     */
    private final Timer tempFileTimer = new Timer(true);

    /**
     * Registers this object as the service implementation with MTOM enabled, then scans up to 100
     * ports starting at requestedPort, e.g. 8080 through 8179. A null host means the local host
     * address. Only bind and socket errors move on to the next port; any other startup error is
     * logged and rethrown.
     */
    public MCLogFileCollectorImpl(Source source, String host, int requestedPort) throws Exception {
        this.source = source;
        ObjectServiceFactory serviceFactory = new ObjectServiceFactory();
        Service service = serviceFactory.create(MCLogFileCollector.class);
        service.setInvoker(new BeanInvoker(this));
        service.setProperty("mtom-enabled", "true");

        XFire xfire = XFireFactory.newInstance().getXFire();
        xfire.getServiceRegistry().register(service);

        myServer = new XFireHttpServer(xfire);

        InetAddress localHostInetAddress = (host != null) ? InetAddress.getByName(host) : InetAddress.getLocalHost();
        String localHost = localHostInetAddress.getHostAddress();
        int portNumber = requestedPort;
        while (portNumber < requestedPort + 100) {
            // A port that already accepts connections is skipped without trying to bind.
            if (!isAvailable(localHost, portNumber)) {
                ++portNumber;
                log.info("Skipped " + portNumber);
                continue;
            }
            try {
                // throws BindException if already in use
                log.debug("Setting port to " + portNumber);
                myServer.setPort(portNumber);
                myServer.start();
                log.debug("Finished httpserver start");

                //check that the server has started
                long interval = 100;
                long timeWaited = 0;
                // Polls every 100 ms for up to 30 seconds; if the server still has not reported
                // started, the loop breaks anyway and the isStarted check below treats startup as
                // failed.
                while (!myServer.isStarted() && timeWaited < 30 * 1000) {
                    Thread.sleep(interval);
                    timeWaited += interval;
                }
            } catch (MultiException exceptionList) {
                // The port advances once for each bind or socket throwable in the list, so a list
                // with two such causes skips two ports; the first other throwable aborts
                // construction.
                for (Object obj : exceptionList.getThrowables()) {
                    if (!((obj instanceof BindException) || (obj instanceof SocketException))) {
                        log.error("Error starting Http server", exceptionList);
                        throw exceptionList;
                    }
                    log.warn("Error binding to port " + portNumber + ". It may be in use. Trying port " + (portNumber + 1));
                    ++portNumber;
                }
                continue;
            } catch (Exception e) {
                if (!((e instanceof BindException) || (e instanceof SocketException))) {
                    log.error("Error starting Http server", e);
                    throw e;
                }
                log.warn("Error binding to port " + portNumber + ". It may be in use. Trying port " + (portNumber + 1));
                ++portNumber;
                continue;
            }
            break;
        }
        // Reached after a successful start, after the polling timeout, or when the port range is
        // exhausted; only a started server gets an address.
        if (!myServer.isStarted()) {
            portNumber = -1;
            webServiceAddress = null;
            log.error(source.toString() + ". MCLogFileCollectorImpl STARTUP_PROBLEM. "
                      + "Failed to find available port in range " + requestedPort + "-" + (requestedPort + 100));
        } else {
            webServiceAddress = new WebServiceAddress(localHostInetAddress, portNumber, "/MCLogFileCollector");
            webServiceAddress.setType(source.getSourceType());
            log.debug("Started XFireHttpServer for WebService on " + webServiceAddress.getURL());
        }
        this.portNumber = portNumber;
    }

    /**
     * Probes by opening a client connection: success means something is listening, so the port is
     * taken; any exception, such as a refused connection, counts as available. The probe does not
     * reserve the port, so a later bind can still fail and is handled by the caller.
     */
    private static boolean isAvailable(String localHost, int port) {
        try {
            Socket s = new Socket(localHost, port);
            // something is using the port and has responded.
            s.close();
            return false;
        } catch (Exception ex) {
            return true;
        }
    }

    public void addDirToZip(File directory) {
        dirsToZip.add(directory);
    }

    /**
     * A repeated call for the same directory replaces its prefix and also adds the directory to
     * the list again.
     */
    public void addDirToZip(File directory, String prefix) {
        dirsToZip.add(directory);
        dirPrefixes.put(directory, prefix);
    }

    /**
     * Returns the live list, so changes made through it affect later zips.
     */
    public List<File> getDirsToZip() {
        return dirsToZip;
    }

    public void addCommandToRun(String command) {
        commandsToRun.add(command);
    }

    public List<String> getCommandsToRun() {
        return commandsToRun;
    }

    public WebServiceAddress getWebServiceAddress() {
        return webServiceAddress;
    }

    public Source getSource() {
        return source;
    }

    public XFireHttpServer getServer() {
        return myServer;
    }

    /**
     * Calls after the first do nothing because the server reference is cleared; a stop failure is
     * logged, not thrown.
     */
    public void stopService() {
        if (myServer != null) {
            try {
                myServer.stop();
            } catch (Exception e) {
                log.error(source.toString() + ". MCLogFileCollectorImpl SHUTDOWN_PROBLEM. Error stopping HttpServer  ", e);
            }
            myServer = null;
            log.debug("Stopped XFireHttpServer for WebService.");
        }
    }

    /**
     * Synchronized because every copy loop shares the data buffer. Writes SystemReport.log first,
     * then each registered directory in registration order. The temp file name starts with the
     * source text minus dots and spaces, e.g. "node 1.2" becomes "node12". Returns null when the
     * temp file cannot be created; errors on single entries are logged and the zip is still closed
     * and returned.
     */
    private synchronized File getZipFile() throws MCException {
        ZipOutputStream zipFile = null;
        File tempFile;
        try {
            tempFile = File.createTempFile(source.toString().replaceAll("[. ]", ""), ".zip");
            // Covers files whose timed deletion has not run yet when the JVM exits.
            tempFile.deleteOnExit();
            zipFile = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
        } catch (IOException ioException) {
            ioException.printStackTrace(System.err);
            log.error(source.toString() + ". MCLogFileCollectorImpl ZIP_PROBLEM. " +
                      "Could not open temporary file for writing. ", ioException);
            return null;
        }

        try {
            MachineStatisticsWriter machineStatistics = new MachineStatisticsWriter(this);
            String systemReport = machineStatistics.write();
            ByteArrayInputStream reportStream = new ByteArrayInputStream(systemReport.getBytes());

            int count;
            try {
                ZipEntry newEntry = new ZipEntry("SystemReport.log");
                newEntry.setTime(System.currentTimeMillis());
                zipFile.putNextEntry(newEntry); // add report to ZIP file
                while ((count = reportStream.read(data, 0, BUFFER_SIZE)) != -1) {
                    zipFile.write(data, 0, count); // write report to temp ZIP file
                }
                reportStream.close();
            } catch (IOException e) {
                e.printStackTrace(System.err);
                log.error(source.toString() + ". MCLogFileCollectorImpl ZIP_PROBLEM. " +
                          "Error storing SystemReport.log in ZIP. ", e);
            }

            // Each directory serves as its own base path, so its entry names are relative to it.
            for (File path : dirsToZip) {
                zipDir(path, path, dirPrefixes.get(path), zipFile);
            }
        } finally {
            try {
                // Closing writes the zip's central directory; the temp file is not a readable zip
                // until this succeeds.
                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace(System.err);
                log.error(source.toString() + "MCLogFileCollectorImpl ZIP_PROBLEM. " +
                          "Error closing zipFile " + zipFile, e);
            }
        }
        return tempFile;
    }

    /**
     * Each call builds a new zip; FileDataSource opens the file only when its stream is read, so
     * the file must outlive the response, hence the 30-minute delay before deletion.
     */
    @Override
    public DataSource getZipFileDataSource() throws MCException {
        log.info("Creating zipped logfiles and system report");

        //create temp zipfile name
        File tempFile = getZipFile();

        DataSource dataSource = new FileDataSource(tempFile);

        //start a timer job that schedules to remove file in 30 min
        Timer timer = tempFileTimer;
        long min = 60 * 1000;
        timer.schedule(new RemoveTempFileScheduler(tempFile), 30 * min);
        return dataSource;
    }


    /**
     * Deletes the one temp zip it was created for when the timer fires.
     */
    private class RemoveTempFileScheduler extends TimerTask {
        final File tempFile;

        public RemoveTempFileScheduler(File tempFile) {
            this.tempFile = tempFile;
        }

        @Override
        public void run() {
            try {
                tempFile.delete();
            } catch (Exception e) {
                log.error(getSource().toString() + ". LogCollectorService MachineStatistics" +
                          " Error removing temporary file  " + tempFile, e);
            }
        }
    }


    /**
     * Adds only the direct children of path; subdirectories are represented by a note.txt entry
     * instead of their content. Names are made relative to basePath with '/' separators and
     * optionally prefixed: base C:\logs, file C:\logs\app.log and prefix "node1" give
     * "node1/app.log", without prefix "app.log". A missing directory is logged and skipped.
     */
    private void zipDir(File path, File basePath, String prefix, ZipOutputStream zipFile) {
        int count;
        String base = basePath.getPath();
        if (File.separatorChar != '/') {
            base = base.replace(File.separatorChar, '/');
        }

        if (!path.isDirectory()) {
            log.error(source.toString() + ". MCLogFileCollectorImpl ZIP_PROBLEM. " +
                      "Directory does not exist\n   " + path.getAbsolutePath());
            return;
        }
        // get a listing of the directory content
        File[] files = path.listFiles();

        // loop thru files in directory
        for (int i = 0; i < files.length; i++) {
            String entryName = files[i].getPath();

            if (File.separatorChar != '/') {
                entryName = entryName.replace(File.separatorChar, '/');
            }

            // The +1 drops the separator that follows the base path.
            if (prefix != null && prefix.length() > 0)
                entryName = prefix + '/' + entryName.substring(base.length() + 1, entryName.length());
            else
                entryName = entryName.substring(base.length() + 1, entryName.length());


            // subdirectories are not zipped; a note is stored in their place
            if (files[i].isDirectory()) {
                String note = "Content of subdirectories is not retrieved by this service.\n" +
                              "If required, add the directory to the logcollectorservice configuration.\n" +
                              "See https://docs.example/display/DOCS/Admin+Interface+-+System+Status+-+Collect+System+LogFiles";

                ByteArrayInputStream reportStream = new ByteArrayInputStream(note.getBytes());
                try {
                    ZipEntry newEntry = new ZipEntry(entryName + "/note.txt");
                    newEntry.setTime(System.currentTimeMillis());
                    zipFile.putNextEntry(newEntry); // add note to ZIP file
                    while ((count = reportStream.read(data, 0, BUFFER_SIZE)) != -1) {
                        zipFile.write(data, 0, count); // write note to temp ZIP file
                    }
                    reportStream.close();
                } catch (IOException e) {
                    e.printStackTrace(System.err);
                    log.error(source.toString() + ". MCLogFileCollectorImpl ZIP_PROBLEM. " +
                              "Error storing note.txt for subdir in ZIP. ", e);
                }

                continue;
            }

            try {
                // Jar, exe and war files are left out of the zip.
                if (entryName.endsWith(".jar") || entryName.endsWith(".exe") || entryName.endsWith(".war")) {
                    continue;
                }
                try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(files[i]), BUFFER_SIZE)) {

                    ZipEntry newEntry = new ZipEntry(entryName);
                    // File entries keep the source file's modification time, whereas generated
                    // entries get the current time.
                    newEntry.setTime(files[i].lastModified());
                    zipFile.putNextEntry(newEntry);
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        zipFile.write(data, 0, count);
                    }
                }
            } catch (FileNotFoundException e) {
                // A file that vanishes or cannot be read is logged and skipped; the remaining
                // files are still added.
                log.error(source.toString() + ". MCLogFileCollectorImpl ZIP_PROBLEM. " +
                          "Cannot find file " + files[i], e);
            } catch (IOException e) {
                log.error(source.toString() + ". MCLogFileCollectorImpl ZIP_PROBLEM. ", e);
            }
        }

    }

    @Override
    public String getId() throws MCException {
        return MCLogCollectorService.getId(source);
    }

    /**
     * Returns -1 when startup found no usable port.
     */
    int getPortNumber() {
        return portNumber;
    }

}
