/*
 * Writes the XML of a task's what-if definition into an output directory and returns the written
 * file. It returns null when the task has no what-if scenario or the scenario has no what-if.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.FileUtils;

public final class WhatIfsWriter {
	private static final Pattern COMPILE = Pattern.compile(":");
	private static final Pattern SEMI_COLON_PATTERN = Pattern.compile(";");

	private WhatIfsWriter() {
	}

	public static File write(final File outputDirectory, final TaskRunDescriptor taskRun) throws Exception {
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor =
				taskRun.getTaskDescriptor().getWhatIfScenarioDescriptor();

		// Both null and the NONE constant mean no scenario, and then nothing is written.
		if ((whatIfScenarioDescriptor == null) || (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)) {
			return null;
		}

		final WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();

		if ((whatIf == null) || (whatIf == WhatIf.NONE)) {
			return null;
		}

		// The directory is created only after both null checks pass, so no empty folder is left
		// when there is no what-if. An IOException is thrown when the directory is missing and
		// cannot be created.
		if (!outputDirectory.exists() && !outputDirectory.mkdirs()) {
			throw new IOException(String.format("Could not create subdirectory %s for archiving of what-ifs",
										 outputDirectory.getAbsolutePath()));
		}

		final String xmlText = whatIf.getXmlText();
		final String fileName = String.format("%s_%s.xml", whatIf.getTemplateId(), whatIf.getId());
		// Colons and semicolons in the name become underscores. Example: template "a:b" and id
		// "c;d" give "a_b_c_d.xml".
		final File outputFile = new File(outputDirectory, SEMI_COLON_PATTERN.matcher(
				COMPILE.matcher(fileName).replaceAll("_")).replaceAll("_"));
		FileUtils.writeText(outputFile, xmlText);

		return outputFile;
	}
}
