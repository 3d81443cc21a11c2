/*
 * Turns spectrum-typed time series into coverage-typed series so they can be shown as profiles.
 * For each spectrum, its domain values become the chainage of a ProfileGeometry, and its values
 * become a Coverage on that geometry. The result keeps the input's header, time step and size.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.io.IOException;

import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.spectral.Spectrum;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class SpectrumUtils {
	private SpectrumUtils() {
	}
	/**
	 * Reads every domain value into a float array, then widens it to doubles for the geometry.
	 */
	public static ProfileGeometry convertSpectrumDomainToPseudoProfile(Spectrum spectrum) throws IOException {
		Floats domain = spectrum.getDomain();
		float[] pseudoChainage = new float[domain.size()];
		domain.read(pseudoChainage);
		return new ProfileGeometry(ArrayConversionUtils.toDoubleArray(pseudoChainage));
	}
	public static TimeSeriesArray convertSpectraToPseudoProfiles(TimeSeriesArray array) throws IOException {
		// Only SPECTRUM arrays are accepted; any other type throws IllegalArgumentException before
		// any output is built.
		if(array.getType() != TimeSeriesArray.Type.SPECTRUM)
			throw new IllegalArgumentException("timeSeriesArray.getType() != TimeSeriesArray.Type.SPECTRUM");
		// Built as a COVERAGE array with the same header and time step as the input, and sized to
		// its length.
		final TimeSeriesArray res = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, array.getHeader(), array.getTimeStep(), array.size());
		ProfileGeometry geometry = null;
		Floats domain = null;

		// The value buffer is shared across iterations and is reallocated only when a spectrum's
		// size differs from the previous one's.
		float[] buffer = FloatArrayUtils.EMPTY_ARRAY;
		for(int i = 0, n = array.size(); i < n; i++) {
			final Spectrum spectrum = array.getSpectrum(i);
			// A time with no spectrum becomes a missing value at that same time, so the output
			// keeps every input time.
			if( spectrum == null)
				res.putMissingValue(array.getTime(i));
			else {
				if(!spectrum.getDomain().equals(domain))
					geometry = convertSpectrumDomainToPseudoProfile(spectrum);
				if(buffer.length != spectrum.size())
					buffer = new float[spectrum.size()];
				final Floats values = spectrum.getValues();
				values.read(buffer);
				final Coverage profile = new Coverage(geometry);
				// The values' resolution is passed along with the raw floats.
				profile.putValues(buffer, values.getValueResolution());
				res.putValue(array.getTime(i), profile);
			}
		}
		return res;
	}
	/**
	 * Converts each array in turn into a result with the same header class. A non-spectrum entry
	 * throws and aborts the whole call.
	 */
	public static TimeSeriesArrays convertSpectraToPseudoProfiles(TimeSeriesArrays arrays) throws IOException {
		TimeSeriesArrays res = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
		for(int i = 0, n = arrays.size(); i < n; i++) {
			res.add(convertSpectraToPseudoProfiles(arrays.get(i)));
		}
		return res;
	}

}
