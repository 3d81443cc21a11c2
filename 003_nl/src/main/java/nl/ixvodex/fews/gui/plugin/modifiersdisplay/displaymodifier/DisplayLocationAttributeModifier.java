/*
 * Represents a location-attribute modifier for display as a map from (location, attribute
 * definition) pairs to modified values, and can merge several such modifiers into one. Merging
 * keeps, per pair, the value from the input whose descriptor has the latest creation time, and
 * records each input's descriptor under that input's first sorted location. Locations are derived
 * from the map keys on each call rather than stored. The summary is HTML: when the map covers a
 * single location, the summary functions of the matching modifiable groups are expanded with
 * modified or current attribute values; otherwise, or when that expansion yields nothing, the
 * attributes are listed as id=value pairs.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierType;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifiableGroup;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

public class DisplayLocationAttributeModifier extends Modifier implements MergeableModifier, LocationsModifier
{
	public static final Clasz<DisplayLocationAttributeModifier> clasz = Clasz.get(DisplayLocationAttributeModifier.class);
	private final AttributeDefs attributeDefs;
	private final FastDateFormat fastDateFormat;
	/**
	 * Null only when the four-argument constructor was used; getSummaryFunctions then finds no
	 * summary functions, and such an instance cannot be the receiver of merge.
	 */
	private ModifiableLocations modifiableLocations = null; // todo Fix this final

	/**
	 * Filled only on a result of merge: the first sorted location of each input mapped to that
	 * input's descriptor.
	 */
	private final Map<Location, ModifierDescriptor> mergedDescriptors = new HashMap<Location, ModifierDescriptor>();
	/**
	 * One value per location and attribute pair; replaced wholesale by setModifiedAttributes and
	 * by merge, never copied.
	 */
	private Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new HashMap<CompoundKey<Location, AttributeDef>, Object>();

	public ModifierDescriptor getDescriptorForLocation(Location location)
	{
		// Returns null for any location that was not the first location of a merged input, and
		// always null on a modifier not produced by merge.
		return mergedDescriptors.get(location);
	}

	public MergeableModifier merge(MergeableModifier[] modifiers)
	{
		// Every element must be a DisplayLocationAttributeModifier: Arrays.copyOf into a
		// DisplayLocationAttributeModifier[] throws ArrayStoreException otherwise.
		return merge(Arrays.copyOf(modifiers, modifiers.length, DisplayLocationAttributeModifier[].class));
	}

	public DisplayLocationAttributeModifier merge(DisplayLocationAttributeModifier[] modifiers)
	{
		// Values come from the inputs only; this receiver's own modifiedAttributes take part only
		// if it is itself one of the inputs.
		final Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = createModifiedAttributesMapping(modifiers);
		
		// The result takes descriptor, editor type, modifiable locations, attribute definitions
		// and date format from this receiver, not from the inputs; the five-argument constructor
		// rejects a null modifiableLocations, so merge needs a receiver built with it.
		DisplayLocationAttributeModifier displayLocationAttributeModifier= new DisplayLocationAttributeModifier(getDescriptor(), modifierEditorType, modifiableLocations, attributeDefs, fastDateFormat);
		displayLocationAttributeModifier.modifiedAttributes = modifiedAttributes;
		displayLocationAttributeModifier.setNewModifier(false);
		// Only the first location of each input is recorded. An input with no modified attributes
		// has no locations to read and is skipped. Two inputs sharing a first location leave the
		// later one's descriptor.
		for (MergeableModifier modifier : modifiers)
		{
			// getLocations is recomputed from that input's map and returned sorted, so index 0 is
			// its first location in that ordering.
			final Locations locations = modifier.getLocations();
			if (locations.size() == 0)
				continue;
			displayLocationAttributeModifier.mergedDescriptors.put(locations.get(0), modifier.getDescriptor());
		}
		return displayLocationAttributeModifier;
	}

	private static Map<CompoundKey<Location, AttributeDef>, Object> createModifiedAttributesMapping(MergeableModifier[] modifiers)
	{
		// Each pair maps to a Box holding the value and the creation time of the descriptor it
		// came from, so later inputs can be compared by time.
		final Map<CompoundKey<Location, AttributeDef>, Box<Object, Long>> mergedModifiedAttributes = new HashMap<CompoundKey<Location, AttributeDef>, Box<Object, Long>>();
		for (MergeableModifier modifier : modifiers)
		{
			final DisplayLocationAttributeModifier displayLocationAttributeModifier = (DisplayLocationAttributeModifier)modifier;
			displayLocationAttributeModifier.modifiedAttributes.forEach((key, o) ->
			{
				final CompoundKey<Location, AttributeDef> mergedModifiedAttributeKey = new CompoundKey<>(key.getKey0(),key.getKey1());
				// A stored value is replaced only when its time is strictly older. Example: inputs
				// A (time 100, value 1), B (time 200, value 2), C (time 150, value 3) for one
				// pair: A inserts 1, B replaces it since 100 < 200, C is ignored since 200 < 150
				// is false, so 2 is kept; on equal times the first input seen wins.
				if (mergedModifiedAttributes.containsKey(mergedModifiedAttributeKey)
					&& mergedModifiedAttributes.get(mergedModifiedAttributeKey).getObject1() < modifier.getDescriptor().getCreationTime())
				{
					mergedModifiedAttributes.put(mergedModifiedAttributeKey, new Box<>(o, modifier.getDescriptor().getCreationTime()));
				}
				else mergedModifiedAttributes.putIfAbsent(mergedModifiedAttributeKey, new Box<>(o, modifier.getDescriptor().getCreationTime())); // the last value = the latest
			});
		}
		// Drops the creation times; keys are already unique here, so putIfAbsent copies each entry
		// exactly once.
		final HashMap<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new HashMap<CompoundKey<Location, AttributeDef>, Object>();
		mergedModifiedAttributes.forEach
			((key, valueTimeBox) -> modifiedAttributes.putIfAbsent(key, valueTimeBox.getObject0()));
		return modifiedAttributes;
	}

	public ModifierDescriptor[] getMergedDescriptors()
	{
		// One descriptor per distinct first location, in HashMap order; empty for a modifier not
		// produced by merge.
		return mergedDescriptors.values().toArray(new ModifierDescriptor[mergedDescriptors.size()]);
	}


	public Locations getLocations()
	{
		// Collects distinct locations with List.contains before sorting; an empty map gives empty
		// Locations.
		final List<Location> locationList = new ArrayList<Location>();
		for (Iterator it = modifiedAttributes.keySet().iterator(); it.hasNext();)
		{
			final CompoundKey<Location, AttributeDef> locationAttributeDefCompoundKey = (CompoundKey<Location, AttributeDef>)it.next();
			final Location location = locationAttributeDefCompoundKey.getKey0();
			if (!locationList.contains(location))
				locationList.add(location);
		}
		return LocationUtils.asList(locationList).getSorted();
	}

	private Locations getLocationList() // todo rewrite to remove the replicate of getLocations());
	{
		// Same distinct locations as getLocations but through a HashSet and unsorted; getSummary
		// needs only its size and, with one location, that element.
		final Set<Location> locationHashSet = new HashSet<Location>();
		for (Iterator it = modifiedAttributes.keySet().iterator(); it.hasNext();)
		{
			CompoundKey<Location, AttributeDef> locationAttributeDefCompoundKey = (CompoundKey<Location, AttributeDef>)it.next();
			locationHashSet.add(locationAttributeDefCompoundKey.getKey0());
		}
		return LocationUtils.asList(locationHashSet);
	}

	public Map<CompoundKey<Location, AttributeDef>, Object> getModifiedAttributes()
	{
		// Returns the live map, so changes made by the caller alter this modifier's locations and
		// summary.
		return modifiedAttributes;
	}

	public ModifiableLocations getModifiableLocations()
	{
		return modifiableLocations;
	}

	/**
	 * Leaves modifiableLocations null.
	 */
	public DisplayLocationAttributeModifier(ModifierDescriptor descriptor, ModifierType modifierEditorType, AttributeDefs attributeDefs, FastDateFormat fastDateFormat)
	{
		super(descriptor, modifierEditorType);
		this.attributeDefs = attributeDefs;
		this.fastDateFormat = fastDateFormat;
	}

	/**
	 * The fields are assigned before the null check, but a null modifiableLocations still aborts
	 * construction with IllegalArgumentException.
	 */
	public DisplayLocationAttributeModifier(ModifierDescriptor descriptor, ModifierType modifierEditorType, ModifiableLocations modifiableLocations, AttributeDefs attributeDefs, FastDateFormat fastDateFormat)
	{
		super(descriptor, modifierEditorType);
		this.attributeDefs = attributeDefs;
		this.fastDateFormat = fastDateFormat;

		if (modifiableLocations == null)
			throw new IllegalArgumentException("modifiableLocations == null");
        this.modifiableLocations = modifiableLocations;
	}

	public void setModifiedAttributes(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes)
	{
		// Stores the caller's map itself, so later edits to it show through.
		this.modifiedAttributes = modifiedAttributes;
	}


	public Period getModifierPeriod()
	{
		return Period.NEVER;
	}

	// TODO summary unused variables
	public String getSummary()
	{
		// if we have only one location; substitute the gathered attributes in a (new) summary function

		final Locations locationList = getLocationList();
		// Summary functions are used only when all keys share one location; with zero or several
		// locations this stays null and the id=value listing is produced instead.
		final Location selectedLocation = locationList.size() == 1 ? locationList.get(0) : null;

		// Filled by the translator with attributes substituted into a summary function, so the
		// fallback listing can leave them out.
		final Set<AttributeDef> replacedAttributeDefs = new HashSet<AttributeDef>();

		final StringBuilder modifierTitle = new StringBuilder(100);
		// try to build title from summaryFunction
		if (selectedLocation != null)
		{
			// get summaryfunction for current location
			final String[] summaryFunctions = getSummaryFunctions(selectedLocation);
			final Translator translator = new Translator()
			{
				public String translate(String s) throws ParseException
				{
					// The tag text is looked up as an attribute id; an unknown id is put back
					// between @ signs unchanged.
					final AttributeDef currentAttr = attributeDefs.get(s);
					if (currentAttr == null)
						return "@" + s + "@";

					replacedAttributeDefs.add(currentAttr);

					final Object modifiedValue = getModifiedValue(selectedLocation, currentAttr); // get Modified value
					final Object currentValue = ModifiersUtil.getValue(selectedLocation, currentAttr, false); // get current value

					// A modified value that differs from the location's current value is shown
					// bold in blue; an equal or absent one falls through to the current value, and
					// a missing current value shows as a dash.
					if (modifiedValue != null && !ObjectUtils.equals(modifiedValue, currentValue))
						return "<font color=\"blue\"><b>" + modifiedValue + "</b></font>";
					
					if (currentValue == null)
						return "-";

					return currentValue.toString();
				}
			};

			try
			{
				for (int i = 0; i < summaryFunctions.length; i++) // expand the summary functions
				{
					final String currentSummaryFunction = summaryFunctions[i];
					// Each summary function is expanded separately and the results are joined with
					// commas, in the order returned by getSummaryFunctions.
					final String newAttrString = TextUtils.replaceTags(currentSummaryFunction, '@', '@', translator);
					if (i == 0)
						modifierTitle.append(newAttrString);
					else
						modifierTitle.append("," + newAttrString);
				}
			} catch (ParseException pe)
			{
				// ParseException is checked and getSummary declares none, so it is rethrown
				// unchecked.
				throw new RuntimeException(pe);
			}
		}

		// Nonempty only when there was one location and at least one expanded function produced
		// text.
		if (modifierTitle.length() > 0)
			return returnAsHtml(modifierTitle.toString());

		// else we have no summary available; output attributes assigned

		// mark for use the replacedAttributeDefs; so we know which attributesCodes to exclude in final part of summary
		final StringBuilder modifierTitleEx = new StringBuilder(16);
		final Set mapSet = modifiedAttributes.entrySet();
		for (Iterator it = mapSet.iterator(); it.hasNext();)
		{
			final Entry<CompoundKey<Location, AttributeDef>, Object> entry = (Entry<CompoundKey<Location, AttributeDef>, Object>)it.next();
			final CompoundKey<Location, AttributeDef> scalarKey = entry.getKey();
			// Keeps entries of other locations and attributes not already substituted; the
			// location test is by identity, and when selectedLocation is null every entry is kept.
			if (scalarKey.getKey0() != selectedLocation || !replacedAttributeDefs.contains(scalarKey.getKey1()))
			{
				AttributeDef attributeDef = scalarKey.getKey1();
				// DATETIME values are formatted with fastDateFormat, others are appended as they
				// are. Example: entries A=1 and B=x give <html>A=1 B=x </html>, with a trailing
				// space and in HashMap order.
				final Object displayValue = attributeDef.getType() != AttributeDef.Type.DATETIME ? entry.getValue() : fastDateFormat.format(entry.getValue()); // todo check if displayValue == null
				modifierTitleEx.append(attributeDef.getId()).append('=').append(displayValue).append(' ');
			}
		}
		return returnAsHtml(modifierTitleEx.toString());
	}

	private static String returnAsHtml(String contents)
	{
		return "<html>" + (contents) + "</html>";
	}

	/**
	 * Gather summary functions for given location
	 */
	private String[] getSummaryFunctions(Location location)
	{
		// Only LocationAttributeModifierType carries group configuration; without it, or without
		// modifiableLocations, an empty array is returned.
		if (!(modifierEditorType instanceof LocationAttributeModifierType) || modifiableLocations == null)
			return Clasz.strings.emptyArray();

		final LocationAttributeModifierType locationAttributeModifierType = (LocationAttributeModifierType)modifierEditorType;
		final LocationAttributeModifierConfig locationAttributeModifierConfig = locationAttributeModifierType.getModifierTypeConfig();


		Locations modLocations;
		int numberGroups = locationAttributeModifierConfig.getGroupCount();
		ArrayList<String> summaryFunctionList = new ArrayList<String>();
		// Groups are visited in configuration order, which fixes the order of the returned
		// functions.
		for (int groupcount = 0; groupcount < numberGroups; groupcount++)
		{
			// Gather locations in current group ...
			final ModifiableGroup currentGroup = locationAttributeModifierConfig.getGroup(groupcount);
			final String groupName = currentGroup.getGroupName();
			// Groups with no locations registered under their name are skipped.
			modLocations = modifiableLocations.getLocationsForGroup(groupName);
			if (modLocations == null)
				continue;
			for (Iterator it = modifiedAttributes.keySet().iterator(); it.hasNext();)
			{
				final CompoundKey<Location, AttributeDef> attributeKey = (CompoundKey<Location, AttributeDef>)it.next();
				// A group contributes when the location belongs to it and at least one modified
				// attribute is one of its attributes. Example: group G1 with attribute a and
				// function f1, group G2 with attribute b and function f2; if the location is in
				// both and only a is modified, the result is [f1].
				if (modLocations.contains(location) && currentGroup.contains(attributeKey.getKey1()))
				{
					// Null functions are never added and a function shared by two groups appears
					// once; the break ends the scan of this group as soon as its function is
					// added.
					if (!summaryFunctionList.contains(currentGroup.getSummaryFunction()) && currentGroup.getSummaryFunction() != null)
					{
						summaryFunctionList.add(currentGroup.getSummaryFunction());
						break;
					}
				}
			}
		}
		return summaryFunctionList.toArray(new String[summaryFunctionList.size()]);
	}


	/**
	 * Get modified value for given attribute
	 */
	private Object getModifiedValue(Location location, AttributeDef currentAttr)
	{
		// Linear scan matching location and attribute definition by reference identity; returns
		// null when nothing matches, which the translator treats like an unmodified value.
		final Set mapSet = modifiedAttributes.entrySet();
		for (Iterator it = mapSet.iterator(); it.hasNext();)
		{
			final Entry<CompoundKey<Location, AttributeDef>, Object> entry = (Entry<CompoundKey<Location, AttributeDef>, Object>)it.next();
			final CompoundKey<Location, AttributeDef> scalarKey = entry.getKey();
			if (scalarKey.getKey0() == location && scalarKey.getKey1() == currentAttr)
				return entry.getValue();
		}
		return null;
	}
}
