/*
 * Base for view-period extension interfaces; non-equidistant extension defaults off.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

public interface ExtendViewPeriodInputFunction {
	default boolean extendNonEquidistantInput() { return false; }
}
