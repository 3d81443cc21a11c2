/*
 * Maps PI diagnostic log levels to their PI names, to integer levels 0 to 5, and to Log4j levels
 * in both directions. Lookups by name and by integer use a set and a map built once in the static
 * initializer from all constants.
 */
package nl.ixvodex.fews.pi;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CompactIntMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

import org.apache.logging.log4j.Level;

public enum PiLogLevel {
    FATAL("fatal", 0),
    ERROR("error", 1),
    WARN("warn", 2),
    INFO("info", 3),
    DEBUG("debug", 4),
    /**
     * The PI name of this constant is temporary, so a lookup by name matches temporary, not trace.
     */
    TRACE("temporary", 5);

    private static final UnmodifiableSet<PiLogLevel> SET;
    private static final CompactIntMap<PiLogLevel> INT_MAP;
    private final String name;
    private final int level;
    /**
     * String form of the integer level, computed once in the constructor. The diagnostics writer
     * puts it in each line's level attribute, e.g. the string form of 3 for INFO.
     */
    private final String levelAsString;

    public static PiLogLevel get(String name) {
        Arguments.require.notNull(name);
        return SET.get(name.hashCode(), name, PiLogLevel::nameEquals);
    }

    private boolean nameEquals(String name) {
        return TextUtils.equals(this.name, name);
    }

    public static PiLogLevel get(int level) {
        return INT_MAP.get(level);
    }

    /**
     * Compares by identity with the Log4j constants, so any other level, including a custom one,
     * is rejected with IllegalArgumentException.
     */
    public static PiLogLevel get(Level level) {
        if (level == Level.FATAL) {
            return FATAL;
        }
        else if (level == Level.ERROR) {
            return ERROR;
        }
        else if (level == Level.WARN) {
            return WARN;
        }
        else if (level == Level.INFO) {
            return INFO;
        }
        else if (level == Level.DEBUG) {
            return DEBUG;
        }
        else if (level == Level.TRACE) {
            return TRACE;
        }
        else {
            throw new IllegalArgumentException("unknown " + level);
        }
    }

    /**
     * Inverse of get(Level) for all six constants, so converting a level one way and back returns
     * the same value.
     */
    public static Level get(PiLogLevel level) {
        switch (level) {
            case FATAL:
                return Level.FATAL;
            case ERROR:
                return Level.ERROR;
            case WARN:
                return Level.WARN;
            case INFO:
                return Level.INFO;
            case DEBUG:
                return Level.DEBUG;
            case TRACE:
                return Level.TRACE;
            default:
                throw new IllegalArgumentException("unknown " + level);
        }
    }

    private PiLogLevel(String name, int level) {
        this.name = name;
        this.level = level;
        this.levelAsString = TextUtils.toString(level);
    }

    public String getName() {
        return this.name;
    }

    public int getLevel() {
        return this.level;
    }

    public String getLevelAsString() {
        return this.levelAsString;
    }

    public String toString() {
        return this.name;
    }

    static {
        SET = new UnmodifiableSet(values(), element -> {
            return ((PiLogLevel)element).name.hashCode();
        });
        // Keys the integer map by each constant's level, from 0 for FATAL to 5 for TRACE.
        INT_MAP = new CompactIntMap(values(), element -> {
            return ((PiLogLevel)element).getLevel();
        });
    }
}
