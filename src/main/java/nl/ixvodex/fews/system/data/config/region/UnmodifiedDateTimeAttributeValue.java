/*
 * Holds an attribute id together with an offset and a time step, and turns a simulation time into
 * an attribute time. getTime adds the offset to the given time and then lets the time step pick
 * its next time from that shifted value.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.timeseries.TimeStep;

@Immutable
final class UnmodifiedDateTimeAttributeValue implements MemorySizeProvider {

	public static final Clasz<UnmodifiedDateTimeAttributeValue> clasz = Clasz.get(UnmodifiedDateTimeAttributeValue.class);

	private final String attributeId;
	private final long offset;
	private final TimeStep timeStep;

	public UnmodifiedDateTimeAttributeValue(final String attributeId, final long offset, final TimeStep timeStep) {
		this.attributeId = attributeId;
		this.offset = offset;
		this.timeStep = timeStep;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public long getOffset() {
		return offset;
	}

	public TimeStep getTimeStep() {
		return timeStep;
	}

	public long getTime(final long simulationTime) {
		// The offset is added with no conversion, so it must use the same units as simulationTime.
		final long tmpDateTime = simulationTime + offset;
		return timeStep.nextTime(tmpDateTime);
	}

	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;
		// Only the attribute id is counted beyond the shallow size; the time step is left out.
		return clasz.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(attributeId);
	}
}
