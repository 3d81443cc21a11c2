/*
 * Command-line entry that applies JVM-wide settings at class load, checks the native library path,
 * locates the platform mcLauncher binary under the loaded bin directory and runs it on the calling
 * thread through McLauncherStub with its own path as argv[0]. Unlike the service variant, it
 * returns only when the native launcher does.
 */
package nl.ixvodex.fews.master.mastercontroller;

import java.io.File;
import java.util.TimeZone;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.util.GccStub;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.logging.log4j.core.selector.BasicContextSelector;

public final class McLauncher {

    static {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        // Sets GMT as the default time zone for the whole JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        LogUtils.initConsole();
        XmlUtils.setFactoryProperties();
    }

    /**
     * Only static entry is meant; no instance is ever created.
     */
    private McLauncher() {
        super();
    }

    public static void main(final String... args) {
        SystemUtils.forceTimeHighResolution();
        BaseBuildUtils.validateLibraryPath();
        final File mcLauncher = new File(BaseBuildUtils.getLoadedBinDir(), SystemUtils.IS_MS_WINDOWS ? "windows/mcLauncher.exe" : "linux/mcLauncher");
        // A missing binary is thrown as an Error, so main stops before any native call.
        if (!mcLauncher.exists()) throw new Error(mcLauncher.getPath() + " not found");
        // argc counts the prepended path: no command-line arguments give argc 1.
        McLauncherStub.main(1 + args.length, GccStub.toC(Clasz.strings.join(new String[] { mcLauncher.getPath() }, args)), GccStub.getenv());
    }
}
