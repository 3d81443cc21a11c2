/*
 * Runs the native fssLauncher as a service. serviceMain starts the launcher on a worker thread,
 * then polls once a second until serviceRequest has stored a stop or shutdown request or the
 * thread has ended. It then asks the launcher to end, through FssShutDownAllAtThisHost on system
 * shutdown or otherwise through a simulated SIGTERM. Finally it waits for the thread and turns a
 * nonzero exit code into a ServiceException.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.util.TimeZone;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.util.GccStub;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.logging.log4j.core.selector.BasicContextSelector;
import org.boris.winrun4j.Service;
import org.boris.winrun4j.ServiceException;

@SuppressWarnings("WeakerAccess")
public class FssLauncherService implements Service {
    /**
     * These are compared with the value passed to serviceRequest; 1 and 5 are the Windows service
     * control codes for stop and for system shutdown.
     */
    private static final int CONTROL_STOP = 1;
    private static final int CONTROL_SHUTDOWN = 5;

    static {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        LogUtils.initConsole();
        XmlUtils.setFactoryProperties();
    }

    /**
     * Written by the service host thread in serviceRequest and read by the polling loop in
     * serviceMain, hence volatile; -1 means no request has arrived yet.
     */
    private volatile int control = -1;

    public FssLauncherService() {
    }

    public int serviceRequest(int control) {
        this.control = control;
        return 0;
    }

    public int serviceMain(String[] args) throws ServiceException {
        GccStub.setServiceName("FssLauncherService");
        SystemUtils.forceTimeHighResolution();

        BaseBuildUtils.validateLibraryPath();
        File f = new File(BaseBuildUtils.getLoadedBinDir(), SystemUtils.IS_MS_WINDOWS ? "windows/fssLauncher.exe" : "linux/fssLauncher");
        if (!f.exists()) throw new Error(f.getPath() + " not found");

        // argc is one more than args.length because the binary path is put in front of the
        // arguments as the first entry.
        Thread thread = new Thread(() -> FssLauncherStub.main(1 + args.length, GccStub.toC(Clasz.strings.join(new String[]{f.getPath()}, args)), GccStub.getenv()));
        thread.start();

        GccStub.printf("#INFO Started\n");
        // loop until the service is stopped or the launcher thread ends
        while (control != CONTROL_STOP && control != CONTROL_SHUTDOWN && thread.isAlive()) {
            ThreadUtils.sleep(1000);
        }
        if (GccStub.getLastError() != null) throw new ServiceException(GccStub.getLastError());

        // When the loop ends because the launcher thread died, control matches neither code, so
        // that case also takes the else branch.
        if (control == CONTROL_SHUTDOWN) {
            GccStub.printf("#Shutdown\n");
            try {
                FssShutDownAllAtThisHost.main(args);
            } catch (Exception e) {
                GccStub.simulateSigtermEvent();
            }
        } else {
            GccStub.printf("#Stopping\n");
            GccStub.simulateSigtermEvent();
        }
        ThreadUtils.join(thread);
        if (GccStub.exitCode != 0) {
            GccStub.printf("#Restart Host\n");
            throw new ServiceException("Restart Host");
        }
        GccStub.printf("#INFO Stopped\n");
        return 0;
    }

}
