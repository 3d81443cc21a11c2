package nl.ixvodex.util.io;

import nl.ixvodex.util.function.Consumer;

/**
 * Holds a resource while it is set up: closing this closes the resource unless markSuccessful
 * handed it over first, e.g. try (AutoCloseOnFailure c = new AutoCloseOnFailure(open())) { ...;
 * return c.markSuccessful(); }.
 */
public final class AutoCloseOnFailure implements AutoCloseable {
    private final AutoCloseable resource;
    private boolean successful = false;

    public AutoCloseOnFailure(AutoCloseable resource) {
        this.resource = resource;
    }

    public AutoCloseable markSuccessful() {
        successful = true;
        return resource;
    }

    /**
     * Runs the last set-up step on the resource; when it throws, the resource is closed on close.
     */
    public <E extends Exception> AutoCloseable markSuccessful(Consumer<AutoCloseable, E> lastStep) throws E {
        lastStep.accept(resource);
        return markSuccessful();
    }

    @Override
    public void close() throws Exception {
        if (!successful && resource != null) resource.close();
    }
}
