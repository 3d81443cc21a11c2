package nl.ixvodex.fews.master;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a master-controller program's main class in its own JVM, as a user starts it, and keeps
 * its exit code and output (stdout and stderr together).
 */
public final class McProgram {
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    public final int exitCode;
    public final String output;

    private McProgram(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /** jvmArgs before the main class, args after it; the program runs in dir. */
    public static McProgram run(Path dir, List<String> jvmArgs, String mainClass, String... args) throws Exception {
        Process p = start(dir, jvmArgs, mainClass, args);
        String out = new String(p.getInputStream().readAllBytes());
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IllegalStateException(mainClass + " did not end: " + out);
        }
        return new McProgram(p.exitValue(), out);
    }

    public static Process start(Path dir, List<String> jvmArgs, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(JAVA, "-cp", CLASS_PATH));
        cmd.addAll(jvmArgs);
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    }

    @Override
    public String toString() {
        return "exit " + exitCode + ": " + output;
    }
}
