package nl.ixvodex.util;

/**
 * An AutoCloseable whose close throws no checked exception, for try-with-resources blocks that
 * switch a state on and off (see ThreadUtils.uninterruptible, MemorySizeUtils.deduplicateBlock).
 */
@FunctionalInterface
public interface UncheckedAutoCloseable extends AutoCloseable {
    UncheckedAutoCloseable NONE = () -> {
    };

    @Override
    void close();
}
