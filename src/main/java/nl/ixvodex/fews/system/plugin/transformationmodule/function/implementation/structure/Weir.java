/*
 * Weir structure adding width, crest height and whether that height is fixed.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

public interface Weir extends Structure {
	float getWidth();
	float getHeight();
	boolean isFixedHeight();
}
