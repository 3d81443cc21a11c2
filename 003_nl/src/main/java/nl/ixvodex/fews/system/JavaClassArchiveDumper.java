/*
 * Builds Java class data sharing archives on a background thread started by start() and stopped by
 * dispose(). For the launcher and the explorer, it checks whether a valid archive already exists
 * in the cache directory and whether a valid class list exists to dump from. When the archive is
 * missing and the list is valid, it runs the FEWS executable with -Xshare:dump, writing to a
 * temporary file. It then moves the result into place and writes a build description beside it.
 * Several environment checks end the thread without doing anything.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JavaClassArchiveDumper implements Disposable
{
	private static final Logger log = LogManager.getLogger();
	private final Thread thread = ThreadUtils.newThread(this::run, "_JavaClassArchiveBuilder");
	private final File cacheDir;

	public JavaClassArchiveDumper(File cacheDir)
	{
		this.cacheDir = cacheDir;
	}

	public void start()
	{
		thread.start();
	}

	@Override
	public void dispose()
	{
		ThreadUtils.stop(thread);
	}

	private void run()
	{
		// Each early return skips building entirely: sharing turned off on the command line,
		// remote desktop or Citrix sessions, non-release mode, Linux, and pid 1.
		if(ManagementFactory.getRuntimeMXBean().getInputArguments().contains("-Xshare:off"))
			return;
		if(SystemUtils.isRemoteDesktopOrCitrix())
			return;
		if(!SystemUtils.isReleaseMode(JavaClassArchiveDumper.class))
			return;
		if(SystemUtils.IS_LINUX)
			return;

		if(SystemUtils.getCurrentProcessHandle().pid() == 1L)
		{
			// no archive is built when this process runs as pid 1
			return;
		}

		try
		{
			// The launcher archive is built from the boot bin directory with no patch jar; the
			// explorer archive is built from the loaded bin directory plus the patch jar, if any.
			createClassArchiveFileIfNeededAndPossible(BaseBuildUtils.getBootBinDir(), null, "launcher");
			createClassArchiveFileIfNeededAndPossible(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), "explorer");
		}
		catch(Interruption | ThreadDeath e) {}
		catch(Throwable e)
		{
			log.error(e);
		}
	}

	private void createClassArchiveFileIfNeededAndPossible(File binDir, File patchJar, String archiveName) throws Exception
	{
		File classArchiveFile = new File(cacheDir, archiveName + ".jsa");
		if(BaseBuildUtils.isClassArchiveFileValid(classArchiveFile, binDir, patchJar))
			// jsa file already created
			return;

		File classListFile = new File(cacheDir, archiveName + ".lst");
		// A class list that is missing or does not match the current bin directory and patch jar
		// cannot produce a usable archive, so nothing is dumped.
		if(!BaseBuildUtils.isClassArchiveFileValid(classListFile, binDir, patchJar))
			// no class list file to dump or outdated class list file
			return;
		assert classListFile.exists();

		File tmpClassArchiveFile = new File(cacheDir, archiveName + ".jsa.tmp");
		try
		{
			// Both deletes must succeed before dumping; if the archive is locked by a running
			// process, the whole build is postponed.
			FileUtils.deleteIfExists(classArchiveFile);
			FileUtils.deleteIfExists(tmpClassArchiveFile);
		}
		catch(IOException e) // class archive file is used by a running FEWS/launcher
		{
			log.debug("Class archive file still in use %s, create jsa file the next time FEWS restarts", classArchiveFile);
			return;
		}

		ArrayBuilder<String> commands = Clasz.strings.newArrayBuilder();
		commands.add("-Xshare:dump");
		commands.add("-XX:SharedClassListFile=" + classListFile);
		// The dump goes to the .jsa.tmp file, so a partly written archive never carries the final
		// name.
		commands.add("-XX:SharedArchiveFile=" + tmpClassArchiveFile);
		commands.add("-Xmx512m");

		log.info("Create new java class archive %s", classArchiveFile);

		File fewsExeFile = BaseBuildUtils.getFewsExecutable(binDir, true);
		// This executable takes numbered -Wclasspath options with Windows-style wildcards; the
		// patch jar comes first so its classes win over those in the bin directory.
		if(fewsExeFile.getName().equals("Delft-FEWSc.exe"))
		{
			if(patchJar == null)
				commands.add("-Wclasspath.1=" + binDir + "\\*.jar");
			else
			{
				commands.add("-Wclasspath.1=" + patchJar);
				commands.add("-Wclasspath.2=" + binDir + "\\*.jar");
			}
		}
		else
		{
			commands.add("-classpath");
			if(patchJar == null)
				commands.add(String.format("%s%s*", binDir, File.separator));
			else
				commands.add(String.format("%s%s%s%s*", patchJar, File.pathSeparator, binDir, File.separator));
		}

		FileUtils.ensureDirExists(cacheDir);

		log.info("Start create java class archive file %s", archiveName);
		Process process = SystemUtils.exec(fewsExeFile, commands.build(), null, null, LogUtils.getRootLevel() == Level.DEBUG);
		// The dump process runs at the lowest priority so it competes little with the running
		// application.
		SystemUtils.setPriorityProcess(process.toHandle(), Thread.MIN_PRIORITY);
		try
		{
			ThreadUtils.waitFor(process);
			// A missing temporary file after the process ends means the dump did not complete, and
			// the old archive stays deleted.
			if (!tmpClassArchiveFile.exists())
			{
				log.info("Creating Java class archive file %s is terminated", archiveName);
				return;
			}

			FileUtils.deleteIfExists(classArchiveFile);
			FileUtils.move(tmpClassArchiveFile, classArchiveFile);
			classArchiveFile.setWritable(true);
			// The .build file records the bin directory and patch jar the archive was made from,
			// next to the archive itself.
			FileUtils.writeText(classArchiveFile + ".build", BaseBuildUtils.getClassArchiveFileBuildText(binDir, patchJar));
			log.info("Java class archive file %s created", archiveName);
		}
		finally
		{
			// Reached with a live process when waiting was interrupted or failed; the process is
			// killed, given up to 2000 ms to exit, and the temporary file is removed in every
			// case.
			if (process.isAlive())
			{
				log.info("Interrupt creating Java class archive file %s", archiveName);
				process.destroyForcibly();
				process.waitFor(2000, TimeUnit.MILLISECONDS);
			}
			ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(tmpClassArchiveFile));
		}
	}

}
