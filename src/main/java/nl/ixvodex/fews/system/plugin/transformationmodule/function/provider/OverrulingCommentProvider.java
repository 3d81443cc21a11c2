/*
 * Declares a single callback that supplies a comment as a String.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.provider;

public interface OverrulingCommentProvider {

    String provideOverrulingComment();
}
