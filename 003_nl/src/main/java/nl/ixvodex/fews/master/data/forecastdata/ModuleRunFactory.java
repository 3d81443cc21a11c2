/*
 * Builds a ModuleRun directly from an array of column values.
 */
package nl.ixvodex.fews.master.data.forecastdata;

@SuppressWarnings( "JavaDoc" )
public class ModuleRunFactory
{
	private ModuleRunFactory() { }

	public static ModuleRun create( Object[] values)
	{
		return new ModuleRun(values);
	}
}
