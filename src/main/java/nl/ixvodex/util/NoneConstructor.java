package nl.ixvodex.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the constructor that makes the shared NONE instance of a None type, and says whether that
 * instance refers to the NONE instances of other types.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface NoneConstructor {
    ReferencesOtherNones value();
}
