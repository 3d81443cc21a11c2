/*
 * Wraps a log4j LoggerContext so that the loggers it returns are LoggerWrappers. The static wrap
 * keeps one wrapper per wrapped context in WRAPPERS, and the instance wrap keeps one LoggerWrapper
 * per wrapped logger in loggers. The external-context and hasLogger queries go straight to the
 * wrapped context.
 */
package nl.ixvodex.util.logging;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.message.MessageFactory;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.LoggerContext;

/**
 * A log4j LoggerContext whose loggers are LoggerWrappers around the loggers of the wrapped
 * context. One wrapper is kept per wrapped context, and one logger wrapper per logger.
 */
public final class LoggerContextWrapper implements LoggerContext {
    /**
     * WeakHashMap is not thread-safe, so every access goes through the synchronized block in wrap.
     */
    private static final Map<LoggerContext, LoggerContextWrapper> WRAPPERS = new WeakHashMap<>();

    private final LoggerContext context;
    private final ConcurrentHashMap<ExtendedLogger, LoggerWrapper> loggers = new ConcurrentHashMap<>();

    private LoggerContextWrapper(LoggerContext context) {
        this.context = context;
    }

    static LoggerContextWrapper wrap(LoggerContext context) {
        // A context that is already a wrapper is returned as is, so wrapping twice never nests
        // wrappers.
        if (context instanceof LoggerContextWrapper) return (LoggerContextWrapper) context;
        synchronized (WRAPPERS) {
            return WRAPPERS.computeIfAbsent(context, LoggerContextWrapper::new);
        }
    }

    /**
     * The wrapped context, e.g. the log4j core LoggerContext.
     */
    public LoggerContext getContext() {
        return context;
    }

    private LoggerWrapper wrap(ExtendedLogger logger) {
        if (logger instanceof LoggerWrapper) return (LoggerWrapper) logger;
        // Repeated getLogger calls that yield the same logger get the same LoggerWrapper back.
        return loggers.computeIfAbsent(logger, LoggerWrapper::new);
    }

    @Override
    public Object getExternalContext() {
        return context.getExternalContext();
    }

    @Override
    public ExtendedLogger getLogger(String name) {
        return wrap(context.getLogger(name));
    }

    @Override
    public ExtendedLogger getLogger(String name, MessageFactory messageFactory) {
        return wrap(context.getLogger(name, messageFactory));
    }

    @Override
    public boolean hasLogger(String name) {
        // Checks the wrapped context, so the answer does not depend on whether a wrapper was
        // created yet.
        return context.hasLogger(name);
    }

    @Override
    public boolean hasLogger(String name, MessageFactory messageFactory) {
        return context.hasLogger(name, messageFactory);
    }

    @Override
    public boolean hasLogger(String name, Class<? extends MessageFactory> messageFactoryClass) {
        return context.hasLogger(name, messageFactoryClass);
    }
}
