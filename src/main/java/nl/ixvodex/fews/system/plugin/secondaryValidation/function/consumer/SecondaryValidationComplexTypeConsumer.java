package nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer;

import nl.ixvodex.fews.castor.SecondaryValidationBaseComplexType;

/**
 * Interface for class member annotated with @Input to consume dynamically the entire complexType within the config file
 * to handle depending on its contents for the source invocation
 */
public interface SecondaryValidationComplexTypeConsumer<T extends SecondaryValidationBaseComplexType> {
    /**
     * Is called before init() in both checks shown here, which read the id and log event group
     * from this object there.
     */
    void setSecondaryValidationComplexType(final T validationComplexType) throws Exception;
}
