/*
 * Declares ensemble hooks: first member index, member count and a restart signal.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.output;

public interface EnsembleGeneratingOutputFunction
{
   int firstEnsembleMemberIndex();

   int ensembleSize();

   void startGeneratingNewEnsemble();
}
