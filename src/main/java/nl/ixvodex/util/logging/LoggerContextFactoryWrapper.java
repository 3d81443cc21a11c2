package nl.ixvodex.util.logging;

import java.net.URI;

import org.apache.logging.log4j.spi.LoggerContext;
import org.apache.logging.log4j.spi.LoggerContextFactory;

/**
 * Installed by LogUtils as log4j's LoggerContextFactory: it hands out the contexts of the wrapped
 * factory wrapped in a LoggerContextWrapper, so every logger is a LoggerWrapper.
 */
public final class LoggerContextFactoryWrapper implements LoggerContextFactory {
    private final LoggerContextFactory factory;

    public LoggerContextFactoryWrapper(LoggerContextFactory factory) {
        if (factory == null) throw new IllegalArgumentException("factory == null");
        this.factory = factory;
    }

    /**
     * The wrapped factory, e.g. to restore it as log4j's factory.
     */
    public LoggerContextFactory getFactory() {
        return factory;
    }

    @Override
    public LoggerContext getContext(String fqcn, ClassLoader loader, Object externalContext, boolean currentContext) {
        return LoggerContextWrapper.wrap(factory.getContext(fqcn, loader, externalContext, currentContext));
    }

    @Override
    public LoggerContext getContext(String fqcn, ClassLoader loader, Object externalContext, boolean currentContext, URI configLocation, String name) {
        return LoggerContextWrapper.wrap(factory.getContext(fqcn, loader, externalContext, currentContext, configLocation, name));
    }

    @Override
    public void removeContext(LoggerContext context) {
        factory.removeContext(context instanceof LoggerContextWrapper ? ((LoggerContextWrapper) context).getContext() : context);
    }

    @Override
    public boolean isClassLoaderDependent() {
        return factory.isClassLoaderDependent();
    }
}
