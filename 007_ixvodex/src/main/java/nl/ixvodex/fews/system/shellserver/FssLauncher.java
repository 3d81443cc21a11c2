/*
 * Entry point that checks the native library path, finds the platform's fssLauncher executable
 * under the loaded bin directory and hands control to FssLauncherStub with a C-style argument
 * vector and the environment.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.util.TimeZone;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;

public final class FssLauncher {

	static {
		System.setProperty("jna.nounpack", "true");
		TimeZone.setDefault(TimeZoneUtils.GMT);
		LogUtils.initConsole();
	}

	private FssLauncher() {
	}

	public static void main(final String[] args) {
		SystemUtils.forceTimeHighResolution();
		BaseBuildUtils.validateLibraryPath();

		final File fssLauncher = new File(BaseBuildUtils.getLoadedBinDir(), SystemUtils.IS_MS_WINDOWS ? "windows/fssLauncher.exe" : "linux/fssLauncher");
		if (!fssLauncher.exists()) throw new Error(fssLauncher.getPath() + " not found");
		// The executable path is prepended as the first argument, so argc is one more than args:
		// two args give 3.
		FssLauncherStub.main(1 + args.length, GccStub.toC(Clasz.strings.join(new String[]{fssLauncher.getPath()}, args)), GccStub.getenv());
	}
}
