/*
 * Runs as a winrun4j service that starts the platform's fssLauncher binary on a background thread
 * and waits for the service manager to stop it. serviceRequest only stores the control code in a
 * volatile field, and the loop in serviceMain checks that field once per second. Once the loop
 * ends, serviceMain runs either the host-wide shutdown or a simulated SIGTERM, then joins the
 * launcher thread. It throws ServiceException when an error was recorded or when the launcher ends
 * with a nonzero exit code.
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

import org.apache.logging.log4j.core.selector.BasicContextSelector;
import org.boris.winrun4j.Service;
import org.boris.winrun4j.ServiceException;

public class FssLauncherService implements Service {

    /**
     * Starts at -1 so the wait loop keeps running until a code arrives. It is volatile because
     * serviceRequest writes it on a different thread from the loop that reads it.
     */
    private volatile int control = -1;

    static {
        // Runs once when the class loads, so these properties and the GMT default zone are set
        // before serviceMain runs.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        LogUtils.initConsole();
    }

    public FssLauncherService() {
    }

    /**
     * Returns 0 at once; only the polling loop in serviceMain acts on the stored code.
     */
    public int serviceRequest(int control) {
        this.control = control;
        return 0;
    }

    public int serviceMain(String[] args) throws ServiceException {
        GccStub.setServiceName("FssLauncherService");
        SystemUtils.forceTimeHighResolution();

        BaseBuildUtils.validateLibraryPath();
        File file = new File(BaseBuildUtils.getLoadedBinDir(),
                SystemUtils.IS_MS_WINDOWS ? "windows/fssLauncher.exe" : "linux/fssLauncher");
        // Fails before any thread starts if the platform-specific binary is absent.
        if (!file.exists()) throw new Error(file.getPath() + " not found");

        // Builds argv as the binary path followed by the service args, so argc is 1 + args.length.
        // For example, args {"-x"} gives argc 2 and argv {path, "-x"}.
        final Thread thread = new Thread(()->FssLauncherStub.main(
                1 + args.length,
                GccStub.toC(Clasz.strings.join(new String[]{file.getPath()}, args)),
                GccStub.getenv()));
        thread.start();

        GccStub.printf("#INFO Started\n");

        // control 1 stops the service, control 5 shuts it down
        while (control != 1 && control != 5 && thread.isAlive())
            ThreadUtils.sleep(1000);

        // Checked before any stop step, so a recorded error throws without signalling or joining
        // the launcher thread.
        if (GccStub.getLastError() != null)
            throw new ServiceException(GccStub.getLastError());

        // Code 5 tries the host-wide shutdown and falls back to SIGTERM only if that throws. Code
        // 1, or a launcher thread that ended by itself, goes straight to SIGTERM.
        if (control == 5) {
            GccStub.printf("#Shutdown\n");
            try {
                FssShutDownAllAtThisHost.main(args);
            } catch (Exception ignored) {
                GccStub.simulateSigtermEvent();
            }
        } else {
            GccStub.printf("#Stopping\n");
            GccStub.simulateSigtermEvent();
        }
        // Waits for the launcher to finish so that exitCode holds its final value.
        ThreadUtils.join(thread);

        // Restart this host on return codes not equal to 0
        if (GccStub.exitCode != 0) {
            GccStub.printf("#Restart Host\n");
            throw new ServiceException("Restart Host");
        }

        GccStub.printf("#INFO Stopped\n");
        return 0;
    }
}
