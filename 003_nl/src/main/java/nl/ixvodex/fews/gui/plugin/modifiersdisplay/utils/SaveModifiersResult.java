/*
 * Holds two lists of modifier descriptors, new and deleted, copied when the object is built. It
 * reports whether both lists are empty, how many new descriptors there are, and which new
 * descriptor comes last.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;

public class SaveModifiersResult
{
	private final ArrayList<ModifierDescriptor> newDescriptors;
	private final ArrayList<ModifierDescriptor> deletedDescriptors;

	/**
	 * Copies both lists, so later changes to the caller's lists do not alter this result; neither
	 * argument may be null.
	 */
	SaveModifiersResult(final List<ModifierDescriptor> newList, final List<ModifierDescriptor> deletedList)
	{
		this.newDescriptors = new ArrayList<>(newList);
		this.deletedDescriptors = new ArrayList<>(deletedList);
	}

	public boolean isEmpty()
	{
		return this.newDescriptors.isEmpty() && this.deletedDescriptors.isEmpty();
	}

	public int getNewDescriptorsCount()
	{
		return newDescriptors.size();
	}

	/**
	 * Returns the final element of the new list in the order given to the constructor, or
	 * ModifierDescriptor.NONE when that list is empty.
	 */
	public ModifierDescriptor getLastAddedDescriptor()
	{
		if (newDescriptors.isEmpty()) return ModifierDescriptor.NONE;
		return newDescriptors.get(newDescriptors.size() - 1);
	}
}
