/*
 * Pairs a time index with a float distance, rejects a NaN distance at construction, and orders
 * instances by descending distance so that sorting puts the largest first.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review;

public class HistoricalErrorResamplerNearestNeighbour implements
		Comparable<HistoricalErrorResamplerNearestNeighbour> {

	/**
	 * Index -1 with the largest float distance, so it sorts first.
	 */
	public static final HistoricalErrorResamplerNearestNeighbour EMPTY = new HistoricalErrorResamplerNearestNeighbour(-1,Float.MAX_VALUE);

	private final int timeIndex;
	private final float distance;

	HistoricalErrorResamplerNearestNeighbour(final int timeIndex, final float distance) {
		if (Float.isNaN(distance))
			throw new IllegalStateException("distance should not be NaN");
		this.timeIndex = timeIndex;
		this.distance = distance;
	}

	@Override
	public int compareTo(
			final HistoricalErrorResamplerNearestNeighbour nearestNeighbour) {
		// Arguments are swapped to reverse the order, and the time index plays no part in the
		// comparison.
		return Float.compare(nearestNeighbour.distance, this.distance);
	}

	@Override
	public boolean equals(final Object object) {
		if (!(object instanceof HistoricalErrorResamplerNearestNeighbour)) {
			return false;
		}
		final HistoricalErrorResamplerNearestNeighbour nearestNeigbor = (HistoricalErrorResamplerNearestNeighbour)object;
		if (nearestNeigbor.timeIndex != this.timeIndex) return false;
		// Float.compare is used, so 0.0 and -0.0 count as different distances.
		if (Float.compare(nearestNeigbor.distance, this.distance) != 0) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// The distance is truncated before multiplying, so distance 2.7 and index 5 hash to 10;
		// equal objects always hash alike.
		return (int)this.distance * this.timeIndex;
	}

	public int getTimeIndex() {
		return this.timeIndex;
	}

	public float getDistance() {
		return this.distance;
	}

}
