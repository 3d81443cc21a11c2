package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Enable extending the view period of a (non-equidistant) input which only contains not-yet-existing events.
 *
 */
public interface OnlyExtendNonEquidistantInputFunction { }
