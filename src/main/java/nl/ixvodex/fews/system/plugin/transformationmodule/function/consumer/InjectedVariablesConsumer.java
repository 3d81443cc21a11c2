/*
 * Lets a function receive an array of injected variable names.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

public interface InjectedVariablesConsumer {

	void setInjectedVariables(String[] injectedVariables);

}
