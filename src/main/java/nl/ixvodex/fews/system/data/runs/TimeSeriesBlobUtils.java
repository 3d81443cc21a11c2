/*
 * Declares a class that code outside it can neither instantiate nor extend.
 */
package nl.ixvodex.fews.system.data.runs;

public class TimeSeriesBlobUtils {
	/**
	 * Being the only constructor, this private one blocks outside instantiation.
	 */
	private TimeSeriesBlobUtils() {}
}
