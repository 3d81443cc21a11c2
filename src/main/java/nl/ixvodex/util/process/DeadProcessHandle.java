/*
 * A null-object ProcessHandle shared through one instance: it reports no pid, parent, children or
 * info, says it is not alive, and refuses every destroy request. onExit is already complete, so
 * code that waits for the process to end continues at once. Callers can use it wherever a handle
 * is needed but none exists, without checking for null.
 */
package nl.ixvodex.util.process;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

/**
 * A process handle for a process that is gone (or never was found): not alive, without parent,
 * children or info; destroying it does nothing.
 */
public final class DeadProcessHandle implements ProcessHandle {
    /**
     * The only instance; the private constructor prevents others.
     */
    public static final DeadProcessHandle INSTANCE = new DeadProcessHandle();

    private DeadProcessHandle() {
    }

    @Override
    public long pid() {
        // -1 marks the missing pid and is what compareTo orders by.
        return -1;
    }

    @Override
    public Optional<ProcessHandle> parent() {
        return Optional.empty();
    }

    @Override
    public Stream<ProcessHandle> children() {
        return Stream.empty();
    }

    @Override
    public Stream<ProcessHandle> descendants() {
        return Stream.empty();
    }

    @Override
    public Info info() {
        // Each call returns a new Info whose every field is empty.
        return new Info() {
            @Override
            public Optional<String> command() {
                return Optional.empty();
            }

            @Override
            public Optional<String> commandLine() {
                return Optional.empty();
            }

            @Override
            public Optional<String[]> arguments() {
                return Optional.empty();
            }

            @Override
            public Optional<java.time.Instant> startInstant() {
                return Optional.empty();
            }

            @Override
            public Optional<java.time.Duration> totalCpuDuration() {
                return Optional.empty();
            }

            @Override
            public Optional<String> user() {
                return Optional.empty();
            }
        };
    }

    @Override
    public CompletableFuture<ProcessHandle> onExit() {
        // Already completed with this handle, so thenRun or join on it proceed immediately.
        return CompletableFuture.completedFuture(this);
    }

    @Override
    public boolean supportsNormalTermination() {
        return false;
    }

    @Override
    public boolean destroy() {
        // Returns false, meaning no termination was requested; destroyForcibly behaves the same
        // way.
        return false;
    }

    @Override
    public boolean destroyForcibly() {
        return false;
    }

    @Override
    public boolean isAlive() {
        return false;
    }

    @Override
    public int compareTo(ProcessHandle other) {
        // Orders by pid, so compared with a handle of pid 1234 the result is negative and this
        // handle sorts first.
        return Long.compare(pid(), other.pid());
    }

    @Override
    public String toString() {
        return "dead process";
    }
}
