/*
 * Stores each external forecast time as an unsigned 16-bit count of whole seconds before the start
 * of the matching forecast period. This uses two bytes per entry instead of a full long. set
 * returns false for any time that this encoding cannot hold, and createFiner supplies a
 * millisecond-based alternative. The two search methods decode the same deltas inline while
 * filtering entries by descriptor, location, ensemble member and, in the second method, period and
 * import row ids.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.UniqueList;

public class SecondDeltaExternalForecastTimes implements ExternalForecastTimes {

	public static final Clasz<SecondDeltaExternalForecastTimes> clasz = Clasz.get( SecondDeltaExternalForecastTimes.class );

	/**
	 * The upper bound on a stored delta, taken from NumberType.UINT16.
	 */
	private static final long MAX_ALLOWED_SECONDS_DELTA = NumberType.UINT16.getMaxAllowedValue();

	private short[] secondDeltas = null;

	public SecondDeltaExternalForecastTimes( int capacity ) {
		secondDeltas = new short[ capacity ];
	}

	@Override
	public long get( int i, Period forecastPeriod ) {
		// The mask reads the short as unsigned. For example, a delta of 40000 is stored as the
		// short -25536, masked back to 40000, and gives a result 40000 seconds before the period
		// start.
		long secondsDelta = secondDeltas[ i ] & 0x0000FFFF;
		return forecastPeriod.getStartTime() - secondsDelta * 1000L;
	}

	@Override
	public boolean set( int i, Period forecastPeriod, long t ) {
		long millisDelta = forecastPeriod.getStartTime() - t;
		if ( millisDelta % 1000L != 0 ) return false;
		long secondsDelta = millisDelta / 1000L;

		if ( secondsDelta < 0 ) return false;
		if ( secondsDelta > MAX_ALLOWED_SECONDS_DELTA ) return false;

		secondDeltas[ i ] = ( short ) secondsDelta;
		return true;
	}

	@Override
	public ExternalForecastTimes createFiner( int size ) {
		return new MilliExternalForecastTimes( size );
	}

	@Override
	public void setCapacity( int newCapacity ) {
		secondDeltas = ShortArrayUtils.resize( secondDeltas, newCapacity );
	}

	@Override
	public long getMemorySize() {
		return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf( secondDeltas );
	}

	@Override
	public int getUnusedCapacityMemory( int size ) {
		// Each unused slot costs two bytes. For example, a capacity of 10 with size 4 gives 12
		// bytes.
		return ( secondDeltas.length - size ) * 2;
	}

	@Override
	public void shiftLeft( int index, int count ) {
		// Copies count entries from index+1 down by one, overwriting slot index. The last
		// copied-from slot keeps its old value.
		ShortArrayUtils.arraycopy( secondDeltas, index + 1, secondDeltas, index, count );
	}

	/**
	 * Returns Long.MIN_VALUE when no entry qualifies. Entries with a non-null descriptor in
	 * systemActivityDescriptors are skipped.
	 */
	@Override
	public long getLastNonWhatIfNonModifierExternalForecastTime( UniqueList<String> locationIds, final String locationId, final EnsembleMember ensembleMember, final short[] locationIndices, final Ensemble[] ensembles, final SystemActivityDescriptor[] systemActivityDescriptors, Period[] forecastPeriods, int size ) {
		long latestExternalForecastTime = Long.MIN_VALUE;
		// When locationIndices is null or holds one element, the first index applies to every
		// entry. With null indices foundLocationId stays null throughout.
		final boolean singleLocation = locationIndices == null || locationIndices.length == 1;
		String foundLocationId = locationIndices == null ? null : locationIds.get( locationIndices[ 0 ] & 0x0000FFFF );
		short[] localSecondDeltas = secondDeltas;
		for ( int i = 0; i < size; i++ ) {
			if ( systemActivityDescriptors != null && systemActivityDescriptors[ i ] != null ) continue;
			if ( !singleLocation ) foundLocationId = locationIds.get( locationIndices[ i ] & 0x0000FFFF );
			// This is a reference comparison of the two strings.
			if ( foundLocationId != locationId ) continue;
			if ( ensembles != null && !ensembles[ i ].contains( ensembleMember ) ) continue;

			long secondsDelta = localSecondDeltas[ i ] & 0x0000FFFF;
			long externalForecastTime = forecastPeriods[ i ].getStartTime() - secondsDelta * 1000L;
			if ( externalForecastTime >= latestExternalForecastTime ) latestExternalForecastTime = externalForecastTime;
		}
		return latestExternalForecastTime;
	}

	@Override
	public long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(Period timePeriod, final int locationIdIndex,final EnsembleMember ensembleMember, final RowIdSet imports,final SystemActivityDescriptor[] systemActivityDescriptors, Period[] forecastPeriods, final short[] locationIndices, final Ensemble[] ensembles, final long[] rowIds, int size) {
		final boolean singleLocation = locationIndices == null || locationIndices.length == 1;
		// A value of -1 without location indices means that only a locationIdIndex of -1 can
		// match.
		int locationIndex = locationIndices == null ? -1 : locationIndices[ 0 ] & 0x0000FFFF;
		long lastExternalForecastTime = Long.MIN_VALUE;

		short[] localSecondDeltas = secondDeltas;
		for ( int i = 0; i < size; i++ ) {
			long secondDelta = localSecondDeltas[ i ] & 0x0000FFFF;
			long externalForecastTime = forecastPeriods[ i ].getStartTime() - secondDelta * 1000L;
			if ( !timePeriod.contains( externalForecastTime ) ) continue;
			if ( systemActivityDescriptors != null && systemActivityDescriptors[ i ] != null ) continue;
			if ( !singleLocation ) locationIndex = locationIndices[ i ] & 0x0000FFFF;
			if ( locationIndex != locationIdIndex ) continue;
			if ( ensembles != null && !ensembles[ i ].contains( ensembleMember ) ) continue;
			// Entries whose row id is in imports are excluded.
			if ( imports != null && imports.contains( rowIds[ i ] ) ) continue;
			if ( externalForecastTime > lastExternalForecastTime ) lastExternalForecastTime = externalForecastTime;
		}
		return lastExternalForecastTime;
	}
}
