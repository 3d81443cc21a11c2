/*
 * Lets an object be given a `VariableDecoratorFunction` through a single setter.
 */
package nl.ixvodex.netcdf;

public interface VariableDecoratorConsumer
{
	void setVariableDecoratorFunction(VariableDecoratorFunction function);
}
