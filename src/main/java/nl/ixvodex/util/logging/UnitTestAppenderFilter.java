package nl.ixvodex.util.logging;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;

import nl.ixvodex.util.UnitTestThreadGroup;

/**
 * Keeps an appender made inside a unit test to the events of that test: events logged by threads
 * of another unit test's thread group are denied. Outside unit tests every event passes.
 */
public final class UnitTestAppenderFilter extends AbstractFilter {
    private final UnitTestThreadGroup threadGroup;

    private UnitTestAppenderFilter(UnitTestThreadGroup threadGroup) {
        super(Filter.Result.NEUTRAL, Filter.Result.DENY);
        this.threadGroup = threadGroup;
    }

    public static UnitTestAppenderFilter create() {
        return new UnitTestAppenderFilter(UnitTestThreadGroup.getCurrent());
    }

    @Override
    public Filter.Result filter(LogEvent event) {
        if (threadGroup == null) return Filter.Result.NEUTRAL;
        final UnitTestThreadGroup current = UnitTestThreadGroup.getCurrent();
        return current == null || current == threadGroup ? Filter.Result.NEUTRAL : Filter.Result.DENY;
    }
}
