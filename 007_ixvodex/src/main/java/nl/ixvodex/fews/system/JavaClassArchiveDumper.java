/*
 * Builds class data sharing archives (.jsa) in the background, one for the launcher and one for
 * the main application, each from a class list (.lst) in the cache directory. start runs the work
 * on a single thread, and dispose stops it. The work is skipped when sharing is switched off on
 * the command line, in remote sessions or outside release mode. An archive is rebuilt only when it
 * is invalid and its class list is valid for the same bin directory and patch jar. The executable
 * is run with -Xshare:dump into a .tmp file, which is moved into place only after an exit code of
 * 0, and a .build file is then written beside it.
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
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JavaClassArchiveDumper implements Disposable {
    private static final Logger log = LogManager.getLogger();

    private final Thread thread = new Thread(this::run, "_JavaClassArchiveBuilder");
    private final File cacheDir;

    public JavaClassArchiveDumper(final File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void start() {
        thread.start();
    }

    @Override
    public void dispose() {
        ThreadUtils.stop(thread);
    }

    private void run() {
        // -Xshare:off among this JVM's arguments means sharing is disabled, so no archive is
        // built.
        if (ManagementFactory.getRuntimeMXBean().getInputArguments().contains("-Xshare:off")) return;

        String r = SystemUtils.getenv("SESSIONNAME");
        if (r != null && r.startsWith("RDP-")) return;
        if (r != null && r.startsWith("ICA-")) return;//never on terminal server

        if (!SystemUtils.isReleaseMode(JavaClassArchiveDumper.class)) return;

        try {
            // The launcher archive has no patch jar; the explorer archive puts the patch jar on
            // its class path.
            createClassArchiveFileIfNeededAndPossible(BaseBuildUtils.getBootBinDir(), null, "launcher");
            createClassArchiveFileIfNeededAndPossible(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), "explorer");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private void createClassArchiveFileIfNeededAndPossible(final File binDir, final File patchJar, final String cdsName) throws Exception {
        // No archive is ever built on Linux.
        if (SystemUtils.IS_LINUX) return;

        if (!SystemUtils.isReleaseMode(JavaClassArchiveDumper.class)) return;

        final File cdsFile = new File(cacheDir, cdsName + ".jsa");
        // An archive that is still valid for this bin dir and patch jar needs no rebuild.
        if (BaseBuildUtils.isClassArchiveFileValid(cdsFile, binDir, patchJar)) return;

        final File cdsClassListFile = new File(cacheDir, cdsName + ".lst");
        if (!BaseBuildUtils.isClassArchiveFileValid(cdsClassListFile, binDir, patchJar))
            return;//no valid class list available

        assert cdsClassListFile.exists();
        final File tmpFile = new File(cacheDir, cdsName + ".jsa.tmp");
        //delete invalid CDS files
        try {
            // A failed delete means the archive is still in use; the rebuild then waits for a
            // later start.
            FileUtils.deleteIfExists(cdsFile);
            FileUtils.deleteIfExists(tmpFile);
        } catch (IOException e) {
            log.debug("Class archive file still in use %s, create jsa file the next time FEWS restarts", cdsFile);
            return;
        }

        final ArrayBuilder<String> javaArgumentList = Clasz.strings.newArrayBuilder();
        javaArgumentList.add("-Xshare:dump");
        javaArgumentList.add("-XX:SharedClassListFile=" + cdsClassListFile);
        // The dump writes to the final name plus ".tmp", the same path as tmpFile, so an
        // unfinished archive never has the final name.
        javaArgumentList.add("-XX:SharedArchiveFile=" + cdsFile + ".tmp");
        javaArgumentList.add("-Xmx512m");
        log.info("Create new java class archive %s", cdsFile);

        final File fewscExe = BaseBuildUtils.getFewsExecutable(binDir, true);
        // This executable takes class path entries as numbered -Wclasspath options; other
        // executables get a standard -classpath argument.
        if (fewscExe.getName().equals("Delft-FEWSc.exe")) {
            if (patchJar == null) {
                javaArgumentList.add("-Wclasspath.1=" + binDir + "\\*.jar");
            } else {
                // The patch jar comes first so its classes take precedence over the jars in
                // binDir.
                javaArgumentList.add("-Wclasspath.1=" + patchJar);
                javaArgumentList.add("-Wclasspath.2=" + binDir + "\\*.jar");
            }
        } else {
            javaArgumentList.add("-classpath");
            if (patchJar == null) {
                javaArgumentList.add("\"" + binDir + File.separator + "*\"");
            } else {
                javaArgumentList.add(patchJar + File.pathSeparator + binDir + "/*");
            }
        }

        FileUtils.ensureDirExists(cacheDir);

        log.info("Start create java class archive file %s", cdsName);
        final Process process = SystemUtils.exec(fewscExe, javaArgumentList.build(), null, null, LogUtils.getRootLevel() == Level.DEBUG);
        SystemUtils.setPriorityProcess(process.toHandle().pid(), 1);
        try {
            // Blocks until the dump ends; if waiting ends early by an exception, the finally block
            // kills the still-running process.
            if (process.waitFor() != 0) {
                log.warn("Creating java class archive file %s failed", cdsName);
                return;
            }
            FileUtils.deleteIfExists(cdsFile);
            FileUtils.move(tmpFile, cdsFile);
            cdsFile.setWritable(true);
            FileUtils.writeText(cdsFile + ".build", BaseBuildUtils.getClassArchiveFileBuildText(binDir, patchJar));
            log.info("Java class archive file %s created", cdsName);
        } finally {
            if (process.isAlive()) {
                log.info("Interrupt creating Java class archive file %s", cdsName);
                process.destroyForcibly();
                // Waits at most 2 seconds for the killed process to exit.
                process.waitFor(2000, TimeUnit.MILLISECONDS);
            }
            // Removes a leftover .tmp on every path, logging any failure instead of throwing it.
            ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(tmpFile));
        }
    }
}
