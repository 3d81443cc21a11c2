package nl.ixvodex.util.process;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * The processes of the current user, e.g. to tell in a log which other processes ran.
 */
public final class ProcessMap {
    private final List<ProcessHandle> processes;

    private ProcessMap(List<ProcessHandle> processes) {
        this.processes = processes;
    }

    /**
     * The live processes of the user that runs this process, other than this one.
     */
    public static ProcessMap createCurrentProcessMap() {
        final String user = ProcessHandle.current().info().user().orElse(null);
        final List<ProcessHandle> res = new ArrayList<>();
        ProcessHandle.allProcesses().forEach(p -> {
            if (p.pid() == ProcessHandle.current().pid()) return;
            if (user != null && !user.equals(p.info().user().orElse(null))) return;
            res.add(p);
        });
        return new ProcessMap(res);
    }

    /**
     * One line per process: pid, start time and command, e.g. "1234 2024-01-01T10:00:00Z java".
     */
    public String getBriefSummary() {
        final StringBuilder sb = new StringBuilder();
        for (ProcessHandle p : processes) {
            final ProcessHandle.Info info = p.info();
            sb.append('\n').append(p.pid()).append(' ')
                    .append(info.startInstant().map(Instant::toString).orElse("?")).append(' ')
                    .append(info.command().orElse("?"));
        }
        return sb.toString();
    }
}
