package nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer;

import nl.ixvodex.fews.system.data.config.region.Location;

/**
 * Interface for class member annotated with @Output to consume a certain instance dynamically only if the instance (here
 * the Location) is known while running the source
 */
public interface OutputLocationConsumer {
    /**
     * Is called only once the location is known while the check runs, so the location cannot be
     * read before then.
     */
    void setLocation(Location location);
}
