/*
 * Displays location-attribute modifications held as a map from (location, attribute definition)
 * pairs to values, for modifiers that are not merged. Locations are derived from the map keys on
 * each call, and the summary lists every entry as id=value pairs wrapped in HTML; unlike the
 * mergeable variant it uses no summary functions and no modifiable-location groups.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;

public class DisplayNonMergableLocationAttributeModifier extends Modifier implements LocationsModifier
{
	private final AttributeDefs attributeDefs;
	private final FastDateFormat fastDateFormat;

	/**
	 * Replaced by setModifiedAttributes without copying; getModifiedAttributes hands out this same
	 * map.
	 */
	private Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new HashMap<CompoundKey<Location, AttributeDef>, Object>();

	public Map<CompoundKey<Location, AttributeDef>, Object> getModifiedAttributes()
	{
		return modifiedAttributes;
	}


	public Locations getLocations()
	{
		// Distinct locations in first-seen order, then sorted; an empty map gives empty Locations.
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
		// Same distinct locations as getLocations, collected through a HashSet and left unsorted.
		final Set<Location> locationHashSet = new HashSet<Location>();
		for (Iterator it = modifiedAttributes.keySet().iterator(); it.hasNext();)
		{
			CompoundKey<Location, AttributeDef> locationAttributeDefCompoundKey = (CompoundKey<Location, AttributeDef>)it.next();
			locationHashSet.add(locationAttributeDefCompoundKey.getKey0());
		}
		return LocationUtils.asList(locationHashSet);
	}

	public DisplayNonMergableLocationAttributeModifier(ModifierDescriptor descriptor, ModifierType modifierEditorType, AttributeDefs attributeDefs, FastDateFormat fastDateFormat)
	{
		super(descriptor, modifierEditorType);
		this.attributeDefs = attributeDefs;
		this.fastDateFormat = fastDateFormat;
	}


	public void setModifiedAttributes(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes)
	{
		// Stores the caller's map itself, so later edits to it change locations and summary.
		this.modifiedAttributes = modifiedAttributes;
	}


	public Period getModifierPeriod()
	{
		// The period is the constant Period.NEVER, independent of the attributes.
		return Period.NEVER;
	}

	// TODO summary unused variables
	// output the assigned attributes as id=value pairs
	public String getSummary()
	{
		final Locations locationList = getLocationList();
		final Location selectedLocation = locationList.size() == 1 ? locationList.get(0) : null;

		final Set<AttributeDef> replacedAttributeDefs = new HashSet<AttributeDef>();

		// mark for use the replacedAttributeDefs; so we know which attributesCodes to exclude in final part of summary
		final StringBuilder modifierTitleEx = new StringBuilder(16);
		final Set mapSet = modifiedAttributes.entrySet();
		// Every entry is written as id=value followed by a space, in HashMap iteration order.
		// Example: entries A=1 and B=2 give <html>A=1 B=2 </html>.
		for (Iterator it = mapSet.iterator(); it.hasNext();)
		{
			final Entry<CompoundKey<Location, AttributeDef>, Object> entry = (Entry<CompoundKey<Location, AttributeDef>, Object>)it.next();
			final CompoundKey<Location, AttributeDef> scalarKey = entry.getKey();
			if (scalarKey.getKey0() != selectedLocation || !replacedAttributeDefs.contains(scalarKey.getKey1()))
			{
				AttributeDef attributeDef = scalarKey.getKey1();
				// DATETIME values are formatted with fastDateFormat; other values are appended as
				// they are.
				final Object displayValue = attributeDef.getType() != AttributeDef.Type.DATETIME ? entry.getValue() : fastDateFormat.format(entry.getValue());
				modifierTitleEx.append(attributeDef.getId()).append('=').append(displayValue).append(' ');
			}
		}
		return returnAsHtml(modifierTitleEx.toString());
	}

	private static String returnAsHtml(String contents)
	{
		return "<html>" + (contents) + "</html>";
	}
}
