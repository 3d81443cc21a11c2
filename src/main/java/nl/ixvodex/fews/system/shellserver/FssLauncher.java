/*
 * Command-line counterpart of FssLauncherService. It applies the same JVM-wide settings, checks
 * the library path and locates the native fssLauncher binary for the current OS under the loaded
 * bin directory. It then runs the binary on the calling thread, with the binary path put in front
 * of the arguments.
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

public final class FssLauncher {
    static {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        LogUtils.initConsole();
        XmlUtils.setFactoryProperties();
    }

    private FssLauncher() {
    }

    public static void main(String... args) {
        ThreadUtils.registerThread();
        SystemUtils.forceTimeHighResolution();

        BaseBuildUtils.validateLibraryPath();
        File f = new File(BaseBuildUtils.getLoadedBinDir(), SystemUtils.IS_MS_WINDOWS ? "windows/fssLauncher.exe" : "linux/fssLauncher");
        if (!f.exists()) throw new Error(f.getPath() + " not found");

        FssLauncherStub.main(1 + args.length, GccStub.toC(Clasz.strings.join(new String[]{f.getPath()}, args)), GccStub.getenv());
    }

}
