package nl.ixvodex.fews.system.plugin.dataExport;

/**
 * Accepts the function used to produce variable decoration.
 */
public interface VariableDecoratorConsumer
{
	void setVariableDecoratorFunction(VariableDecoratorFunction function);
}
