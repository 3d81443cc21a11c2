/*
 * Builds a lookup of burn-in profiles from parsed configuration. Each configured time series entry
 * is expanded over its explicit locations or its location set, with one profile per location. The
 * initial value of each profile is a fixed configured number, a numeric location attribute, or one
 * entry of a multi-valued attribute picked by matching a lookup text. Profiles are stored by
 * parameter id and then location id, and are read back with getBurnInProfile.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.util.HashMap;

import nl.ixvodex.fews.castor.BurnInProfileComplexType;
import nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType;
import nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice;
import nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice2;
import nl.ixvodex.fews.castor.InitialValueAttributesSequence;
import nl.ixvodex.fews.castor.InitialValueAttributesSequenceSequence;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ObjectUtils;

public class BurnInProfiles {
	/**
	 * Two-level map from parameter id to a map from location id to BurnInProfile. A later profile
	 * with the same two ids replaces the earlier one.
	 */
	private final HashMap profiles = new HashMap();

	public static BurnInProfiles createFromCastor(final BurnInProfileComplexType[] burnInProfilesList,
												  final RegionConfig regionConfig,
												  final TaskRunDescriptor taskDescriptor,
												  final ConfigFile file) throws Exception {
		// The config file is not null-checked here, although the loaders use it to build error
		// messages.
		Arguments.require.notNull(burnInProfilesList).notNull(regionConfig).notNull(taskDescriptor);

		final BurnInProfiles profiles = new BurnInProfiles();

		for (BurnInProfileComplexType profile : burnInProfilesList) {
			loadProfiles(profiles, profile, regionConfig, taskDescriptor, file);
		}
		return profiles;
	}

	private static void loadProfiles(final BurnInProfiles profiles,
									 final BurnInProfileComplexType profile,
									 final RegionConfig regionConfig,
									 final TaskRunDescriptor taskDescriptor,
									 final ConfigFile file) throws Exception {
		// The span is parsed once per profile element and shared by every time series and location
		// under it.
		final long length = CastorUtils.createTimeSpanFromCastor(profile.getLength(), file);

		final AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
		final LocationSets locationSets = regionConfig.getLocationSets();
		final RegionLocations locations = regionConfig.getLocations();
		final BurnInProfileTimeSeriesComplexType[] timeSeriesArray = profile.getTimeSeries();
		for (BurnInProfileTimeSeriesComplexType timeSeries : timeSeriesArray) {
			final BurnInProfileTimeSeriesComplexTypeChoice2 choice2 = timeSeries.getBurnInProfileTimeSeriesComplexTypeChoice2();
			final InitialValueAttributesSequence sequence = choice2.getInitialValueAttributesSequence();
			final AttributeDef valueAttributeDef = getValueAttributeDef(attributeDefs, sequence, file);
			final AttributeDef lookupAttributeDef = getLookupAttributeDef(attributeDefs, sequence, file);
			final String lookupText = getLookupText(attributeDefs, sequence);

			// The configured initialValue text is parsed only when no value attribute is given.
			// Otherwise defaultValue is NaN and every location must supply the value from its
			// attributes.
			final float defaultValue = valueAttributeDef == AttributeDef.NONE ?
										CastorUtils.parseFloat(choice2.getInitialValue(), Float.NaN, "initialValue", file) :
										Float.NaN;

			final String parameterId = timeSeries.getParameterId();
			final Locations relatedLocations = getLocations(timeSeries, locationSets,
					profile.getIgnoreNonExistingLocationSets(), locations, file);

			// Every resolved location gets its own profile, and its initial value is looked up
			// separately, so a per-location attribute error aborts the whole load.
			relatedLocations.forEach(location -> {
				final float initialValue = getInitialValue(taskDescriptor, valueAttributeDef, lookupAttributeDef,
						lookupText, defaultValue, location, file);

				final String locationIdEx = location.getId();

				final BurnInProfile burnInProfile = new BurnInProfile(length, parameterId, locationIdEx, initialValue);
				profiles.addBurnInProfile(burnInProfile);
			});
		}
	}

	/**
	 * Without an attribute sequence the result is AttributeDef.NONE, which tells getInitialValue
	 * to use the fixed default.
	 */
	private static AttributeDef getValueAttributeDef(final AttributeDefs attributeDefs,
													 final InitialValueAttributesSequence sequence,
													 final ConfigFile file) throws Exception {
		if (sequence == null) {
			return AttributeDef.NONE;
		} else {
			return getAttributeDef(attributeDefs, sequence.getInitialValueAttributeId(), "initialValueAttributeId",
					AttributeDef.Type.NUMBER, file);
		}
	}

	/**
	 * The lookup attribute is optional twice over: both the outer and the nested sequence may be
	 * absent, and either case yields NONE.
	 */
	private static AttributeDef getLookupAttributeDef(final AttributeDefs attributeDefs,
													  final InitialValueAttributesSequence sequence,
													  final ConfigFile file) throws Exception {
		if (sequence == null) return AttributeDef.NONE;
		final InitialValueAttributesSequenceSequence seq = sequence.getInitialValueAttributesSequenceSequence();
		if (seq == null) return AttributeDef.NONE;
		return getAttributeDef(attributeDefs, seq.getLookupAttributeId(), "lookupAttributeId",
				AttributeDef.Type.TEXT, file);
	}

	/**
	 * Returns null in exactly the cases where getLookupAttributeDef returns NONE for a missing
	 * sequence.
	 */
	private static String getLookupText(final AttributeDefs attributeDefs,
										final InitialValueAttributesSequence sequence) {
		if (sequence == null) return null;
		final InitialValueAttributesSequenceSequence seq = sequence.getInitialValueAttributesSequenceSequence();
		if (seq == null) return null;
		return seq.getLookupText();
	}

	/**
	 * Resolves a configured attribute id and enforces its type: NUMBER for the value attribute and
	 * TEXT for the lookup attribute.
	 */
	private static AttributeDef getAttributeDef(final AttributeDefs attributeDefs,
												final String state60AttributeId, final String propertyName,
												final AttributeDef.Type type, final ConfigFile file) throws Exception {
		// An id that is not configured means "not used" rather than an error.
		if (state60AttributeId == null) return AttributeDef.NONE;
		assert propertyName != null;
		// An id that names no defined attribute is a configuration error reported against the
		// file.
		final AttributeDef attributeDef = ObjectUtils.requireNonNull(attributeDefs.get(state60AttributeId),
				file.message("Attribute %s specified for %s in burn in profile does not exist.",
						state60AttributeId, propertyName));
		if (attributeDef.getType() != type) throw file.error("Config.Error: Attribute %s should be " +
				"a %s attribute", attributeDef, type);
		return attributeDef;
	}

	private static float getInitialValue(final TaskRunDescriptor taskDescriptor,
												final AttributeDef valueAttributeDef,
												final AttributeDef lookupAttributeDef,
												final String lookupText,
												final float defaultValue,
												final Location location,
												final ConfigFile file) throws Exception {
		// Fixed-value profiles skip all attribute checks.
		if (valueAttributeDef == AttributeDef.NONE) return defaultValue;
		// Attributes are read as they stand at the task run's time0.
		final Attributes attributes = location.getAttributes(taskDescriptor.getTime0());
		if (!attributes.isAvailable(valueAttributeDef)) {
			throw file.error("Location %s does not have attribute %s", location.getId(), valueAttributeDef);
		}
		if (lookupAttributeDef == AttributeDef.NONE) {
			// Without a lookup attribute the value attribute must hold a single value, because
			// there is no way to choose among several.
			if (attributes.getValueCount(valueAttributeDef) > 1) {
				throw file.error("lookup attribute should be specified when the value attribute " +
						"contains multiple values for a single location");
			}
			return (float) attributes.getNumber(taskDescriptor, valueAttributeDef);
		} else {			
			// A lookup attribute is expected to come with a non-empty lookup text.
			assert lookupText != null; assert !lookupText.isEmpty();

			if (!attributes.isAvailable(lookupAttributeDef)) {
				throw new Exception(String.format("Config.Error: Location %s does not have lookup attribute %s",
						location.getId(), lookupAttributeDef));
			}

			// The two attributes act as parallel lists, so their value counts must match for an
			// index found in one to be valid in the other.
			if (attributes.getValueCount(lookupAttributeDef) != attributes.getValueCount(valueAttributeDef)) {
				throw new Exception(String.format("Config.Error: Location %s should have the same number" +
						" of value for value attribute %s and lookup attribute %s",
						location.getId(), valueAttributeDef, lookupAttributeDef));
			}

			// Example: lookup values A, B, C with lookup text B give index 1, so the second
			// numeric value is used. Text that is not found gives a negative index, which is
			// reported as an error.
			final int index = ObjectUtils.requireNonNegative(attributes.indexOfText(taskDescriptor,
					lookupAttributeDef, lookupText), file.message(
							"Location %s does not have lookup text %s for attribute %s",
							location.getId(), lookupText, lookupAttributeDef));

			return (float) attributes.getNumber(taskDescriptor, valueAttributeDef, index);
		}
	}

	/**
	 * Resolves the locations for one time series entry. Explicit location ids take precedence over
	 * a location set.
	 */
	private static Locations getLocations(final BurnInProfileTimeSeriesComplexType timeSeries,
										  final LocationSets locationSets,
										  final boolean nolocationSetMeansNoParameter,
										  final RegionLocations locations,
										  final ConfigFile file
										  ) throws Exception {
		final BurnInProfileTimeSeriesComplexTypeChoice choice = timeSeries.getBurnInProfileTimeSeriesComplexTypeChoice();
		if (choice.getLocationIdCount() > 0)
			return LocationUtils.asList(Location.clasz.newArrayFromMappedOnNull( choice.getLocationId(),
					locations::get,
					id -> {throw file.error( "Can not find location %s", id );}) );

		// When no explicit ids are given, a location set id is required.
		final String locationSetId = ObjectUtils.requireNonNull(choice.getLocationSetId(),
											file.message("No location or location set given for burn-in profile."));

		final LocationSet relatedLocations = locationSets.get(locationSetId);

		if (relatedLocations != null) return relatedLocations;
		// When ignoring unknown sets is enabled, an unknown set yields Location.NONE, so that
		// entry adds no profiles.
		if (nolocationSetMeansNoParameter) return Location.NONE;
		throw file.error("Can not find locationSet for id: %s", locationSetId);
	}

	/**
	 * Returns null when no profile exists for the pair, whether the parameter id or the location
	 * id is unknown.
	 */
	public BurnInProfile getBurnInProfile(final String parameterId, final String locationId) {
		final HashMap map = (HashMap) profiles.get(parameterId);
		if (map == null) return null;

		return (BurnInProfile) map.get(locationId);
	}
	
	private void addBurnInProfile(final BurnInProfile profile) {
		final String locationId = profile.getLocationId();
		final String parameterId = profile.getParameterId();

		HashMap map = (HashMap) profiles.get(parameterId);
		// The inner map is created on first use for each parameter id.
		if (map == null) {
			map = new HashMap();
			profiles.put(parameterId, map);
		}

		map.put(locationId, profile);
	}
}
