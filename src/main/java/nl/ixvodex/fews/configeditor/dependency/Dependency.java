/*
 * Empty marker interface that gives the configuration dependency classes a common type.
 */
package nl.ixvodex.fews.configeditor.dependency;

public interface Dependency {

}
