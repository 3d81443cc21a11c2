/*
 * Stores a sample taken at a location and time, with an id and a description. equals and hashCode
 * use location, time and id, and leave out the description.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.TextUtils;

public class Sample {

	/**
	 * A shared zero-length array for callers that need an empty result.
	 */
	public static final Sample[] EMPTY_ARRAY = new Sample[0];

	private final Location location;
	private final long time;
	private final String id;
	private final String description;

	public Sample(final Location location, final long time, final String id, final String description) {
		this.location = location;
		this.time = time;
		this.id = id;
		this.description = description;
	}

	public Location getLocation() {
		return location;
	}

	public long getTime() {
		return time;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Sample sample = (Sample) o;

		if (time != sample.time) return false;
		if (!TextUtils.equals(id, sample.id)) return false;
		if (!location.equals(sample.location)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int h = location != null ? location.hashCode() : 0;
		// The long time is folded into an int by XORing its high 32 bits into its low 32 bits.
		h = 31 * h + (int)(time ^ (time >>> 32));
		h = 31 * h + (id != null ? id.hashCode() : 0);
		return h;
	}
}
