/*
 * Accumulates rating curves, as location/qualifier pairs, into a caller-owned set while a caller
 * feeds it parsed transformation elements one at a time. A variable definition is a setVariableId
 * call followed by addLocations, which stores that variable's locations by id. After
 * setScanningForRatingCurves(true), the next variable id, locations or overruling curve describe
 * one pending rating-curve use. finalizeLastScan, which every setScanningForRatingCurves call runs
 * first, turns that pending use into set entries and clears the rating-curve fields.
 */
package nl.ixvodex.fews.system.data.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ObjectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class RatingCurveScanner {
	private static final Logger log = LogManager.getLogger();
	private boolean scanningForVariables = false;
	private boolean scanningForRatingCurves = false;
	@Nullable private String variableId = null;
	@Nullable private String ratingCurveVariableId = null;
	@Nullable private Locations locations = null;
	private final Map<String, Locations> variableLocationMap = new HashMap<String, Locations>();
	/**
	 * The caller's set is filled in place; the scanner keeps no copy of its own.
	 */
	private final Set<CompoundKey<Location, Qualifier>> ratingCurves;
	@Nullable private CompoundKey<Location, Qualifier> overrulingRatingCurve = null;

	RatingCurveScanner(final Set<CompoundKey<Location, Qualifier>> ratingCurves) {
		this.ratingCurves = ObjectUtils.unsafe(ratingCurves);
	}

	void setScanningForRatingCurves(final boolean scanningForRatingCurves) {
		this.finalizeLastScan();
		this.scanningForRatingCurves = scanningForRatingCurves;
	}

	boolean isScanning() {
		return this.scanningForVariables || this.scanningForRatingCurves;
	}

	/**
	 * In rating-curve mode the id refers to an earlier variable definition and also ends
	 * rating-curve mode. Otherwise it starts a variable definition that the next addLocations
	 * completes.
	 */
	void setVariableId(final String variableId) {
		if (this.scanningForRatingCurves) {
			this.ratingCurveVariableId = variableId;
			this.scanningForRatingCurves = false;
		} else {
			this.variableId = variableId;
			this.scanningForVariables = true;
		}
	}

	/**
	 * Outside rating-curve mode the locations are stored under the current variableId, replacing
	 * any earlier entry for that id, and the variable definition is closed.
	 */
	void addLocations(final Locations locations) {
		if (this.scanningForRatingCurves) {
			this.locations = locations;
		} else {
			this.variableLocationMap.put(this.variableId, locations);
			this.scanningForVariables = false;
		}
	}

	void addOverrulingRatingCurve(final Location location, final Qualifier qualifier) {
		this.overrulingRatingCurve = new CompoundKey<Location, Qualifier>(location, qualifier);
	}

	/**
	 * An overruling curve takes priority, then directly given locations, then the locations stored
	 * under the referenced variable id. An overruling curve with a null location adds nothing.
	 * Every other location is added with Qualifier.NONE. For example, after
	 * setScanningForRatingCurves(true) and setVariableId("Q"), this adds (location,
	 * Qualifier.NONE) for each location stored earlier under "Q".
	 */
	void finalizeLastScan() {
		if (this.overrulingRatingCurve != null) {
			if (this.overrulingRatingCurve.getKey0() != null) {
				this.ratingCurves.add(this.overrulingRatingCurve);
			}
		} else if (this.locations != null) {
			this.addRatingCurves(this.locations);
		} else if (this.ratingCurveVariableId != null) {
			final Locations locations = this.variableLocationMap.get(this.ratingCurveVariableId);
			// A variable id with no stored locations adds nothing and is only logged.
			if (locations == null) {
				log.error("Config.Error: No locations found for variable id %s when searching for rating curves! Please check your stage-discharge or discharge-stage transformations", this.ratingCurveVariableId);
				return;
			}
			this.addRatingCurves(locations);
		}
		this.ratingCurveVariableId = null;
		this.overrulingRatingCurve = null;
		this.scanningForRatingCurves = false;
		this.locations = null;
	}

	private void addRatingCurves(final Locations locations) {
		locations.forEach(location -> {
			this.ratingCurves.add(new CompoundKey<Location, Qualifier>(location, Qualifier.NONE));
		});
	}
}
