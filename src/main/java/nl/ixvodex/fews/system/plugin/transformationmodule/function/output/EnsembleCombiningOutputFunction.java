package nl.ixvodex.fews.system.plugin.transformationmodule.function.output;

/**
 * Function that combines the members of an input ensemble into output written as one ensemble.
 */
public interface EnsembleCombiningOutputFunction
{
}
