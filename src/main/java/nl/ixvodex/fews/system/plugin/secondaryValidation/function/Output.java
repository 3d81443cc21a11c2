package nl.ixvodex.fews.system.plugin.secondaryValidation.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * List which @SecondaryValidationRunner -> respectively @SecondaryValidationRunner.Runner
 *  can use which annotations. It is also possible to with more than one.*
 * <p/>
 * <p/>
 * Available annotations for fields:
 * <p/>
 * <ul>
 * <li>@Input (which class members have to be loaded)
 * <li>@Output (which class members have to be written after running the source)
 * </ul>
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Output {
}
