/*
 * Maps a time series header and ensemble member id to an external forecast time; NONE always
 * answers Long.MIN_VALUE and reports isNone as true, marking the absence of a function.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.util.NotNone;

public interface ExternalForecastTimeFunction extends NotNone
{
	long getExternalForecastTime(FewsTimeSeriesHeader header, long ensembleMemberId);

	ExternalForecastTimeFunction NONE = new ExternalForecastTimeFunction()
	{
		@Override
		public long getExternalForecastTime(final FewsTimeSeriesHeader header, final long ensembleMemberId)
		{
			return Long.MIN_VALUE;
		}

		@Override
		public String toString()
		{
			return "NONE";
		}

		@Override
		public boolean isNone()
		{
			return true;
		}
	};
}
