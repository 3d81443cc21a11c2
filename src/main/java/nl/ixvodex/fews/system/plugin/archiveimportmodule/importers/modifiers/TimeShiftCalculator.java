/*
 * Maps a time value to a shifted time value through a single method.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers;

public interface TimeShiftCalculator
{
	long shiftTime(long time);
}
