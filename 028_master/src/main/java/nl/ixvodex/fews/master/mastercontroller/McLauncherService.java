/*
 * Runs the native mcLauncher binary as a service: serviceMain starts it on a worker thread through
 * McLauncherStub, then polls once a second until serviceRequest records a stop (1) or shutdown (5)
 * code or the thread ends by itself. It then sends a simulated SIGTERM and joins the thread. A
 * non-zero native exit code becomes a ServiceException asking for a host restart. The volatile
 * control field is the only state passed from serviceRequest to the polling loop.
 */
package nl.ixvodex.fews.master.mastercontroller;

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

@SuppressWarnings("FieldAccessedSynchronizedAndUnsynchronized")
public class McLauncherService implements Service {
    /**
     * -1 means no control request yet; volatile so the loop in serviceMain sees codes written by
     * serviceRequest.
     */
    private volatile int control = -1;

    static {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        LogUtils.initConsole();
        XmlUtils.setFactoryProperties();
    }

    public int serviceRequest(final int control) {
        // Only records the code, which the loop picks up within about a second; 0 is returned for
        // every code.
        this.control = control;
        return 0;
    }

    public int serviceMain(final String[] args) throws ServiceException {
        SystemUtils.forceTimeHighResolution();
        BaseBuildUtils.validateLibraryPath();
        final File mcLauncher = new File(BaseBuildUtils.getLoadedBinDir(), SystemUtils.IS_MS_WINDOWS ? "windows/mcLauncher.exe" : "linux/mcLauncher");
        if (!mcLauncher.exists()) throw new Error(mcLauncher.getPath() + " not found");
        GccStub.setServiceName("MCLauncherService");
        // The binary path is prepended as argv[0], so argc is 1 + args.length; two service
        // arguments give argc 3.
        final Thread thread = new Thread(() -> McLauncherStub.main(1 + args.length, GccStub.toC((String[]) Clasz.strings.join(new String[] { mcLauncher.getPath() }, args)), GccStub.getenv()));
        thread.start();
        GccStub.printf("#Started\n");
        // 1 = stop, 5 = shutdown service control codes
        while (control != 1 && control != 5 && thread.isAlive()) ThreadUtils.sleep(1000L);
        // A recorded native error ends the service with that message before any stop signal is
        // sent.
        if (GccStub.getLastError() != null) throw new ServiceException(GccStub.getLastError());
        if (control == 5) {
            GccStub.printf("#Shutdown\n");
        } else {
            GccStub.printf("#Stopping\n");
        }
        GccStub.simulateSigtermEvent();
        ThreadUtils.join(thread);
        if (GccStub.exitCode != 0) {
            GccStub.printf("#Restart Host\n");
            throw new ServiceException("Restart Host");
        }
        GccStub.printf("#Stopped\n");
        return 0;
    }
}
