/*
 * Interruption that carries what a restart needs: a required bin directory, a patch file that may
 * be null, and VM options that must not be null or contain null elements.
 */
package nl.ixvodex.fews.common.util;

import java.io.File;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectUtils;

public final class RestartInterruption extends Interruption {
	private final File binDir;
	private final File patch;
	private final String[] vmOptions;

	public RestartInterruption(final File binDir, final File patch, final String... vmOptions) {
		Arguments.require.notNull(binDir).notNull(vmOptions).notContainsNull(vmOptions);
		this.binDir = binDir;
		this.patch = patch;
		this.vmOptions = ObjectUtils.unsafe(vmOptions);
	}

	public File getBinDir() {
		return binDir;
	}

	public File getPatch() {
		return patch;
	}

	public String[] getVmOptions() {
		return ObjectUtils.unsafe(vmOptions);
	}
}
