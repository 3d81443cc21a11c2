/*
 * Exposes a time series count, which the external forecast record implements.
 */
package nl.ixvodex.archive.util.metadata;

public interface TimeSeriesSizeProvider
{

	int size();

}
