/*
 * Marker annotation allowed only on fields and kept at runtime, so reflection can find annotated
 * fields.
 */
package nl.ixvodex.fews.openapi.transformationmodule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Output {
}
