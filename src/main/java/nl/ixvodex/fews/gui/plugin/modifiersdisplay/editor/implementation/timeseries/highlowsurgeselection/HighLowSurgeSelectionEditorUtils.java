/*
 * Static helpers for the high/low surge selection editor. They read a location's correction
 * attribute, find the one series named for astronomical number selection, build small Swing
 * widgets, wrap arrays in modifier headers and write edits back, and validate reference filters
 * and order arrays by them. The public astronomical-number lookup uses a private overload that
 * reports its match count through a one-element array. This lets it search the source arrays first
 * and then the reference arrays. fillModifierTimeSeriesArrays pairs its two collections by index,
 * so both must list their series in the same order.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.HighLowSurgeSelectionModifierComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierTimeSeriesHeader;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class HighLowSurgeSelectionEditorUtils
{
	private static final Logger log = LogManager.getLogger();


	/**
	 * Private constructor so the class only serves its static methods.
	 */
	private HighLowSurgeSelectionEditorUtils()
	{
	}

	/**
	 * Gives the correction passed to the astronomical number calculation for one location and
	 * time. AttributeDef.NONE gives 0, and so does a NaN attribute value (for example an attribute
	 * missing at that time), so callers never receive NaN.
	 */
	public static double getCorrectionTime( final AttributeDef correctedOnLocationAttDef, final Location location, final long time )
	{
		if ( correctedOnLocationAttDef == AttributeDef.NONE )
			return 0;
		final double value = location.getAttributes( time ).getNumber( TaskRunDescriptor.NONE, correctedOnLocationAttDef );
		return Double.isNaN( value ) ? 0 : value;
	}

	/**
	 * Turns the configured filter into a TimeSeriesFilter using the region config's sets, in GMT.
	 * It derives the period relative to time, or any time when no relative period is set. It then
	 * searches the source arrays, and the reference arrays only when the source has no match. The
	 * result is returned only when the collection searched last held exactly one match; otherwise
	 * the method logs and returns null. Any exception during filter or period creation is logged
	 * and also gives null.
	 */
	public static TimeSeriesArray getAstronomicalNumberSelectionTimeSeriesArray( final HighLowSurgeSelectionModifierComplexType modifierType, final RegionConfig regionConfig,
																				 final TimeSeriesArrays sourceTimeSeriesArrays, final TimeSeriesArrays refTimeSeriesArrays, final long time )
	{
		final TimeSeriesFilterComplexType tsFilterRef = modifierType.getAstronomicalNumberSelection().getTimeSeriesFilter();
		if ( tsFilterRef == null )
		{
			log.error( "ModifierType " + modifierType.getId() + " does not have any astronomicalNumberSelectionTimeSeries configured !" );
			return null;
		}
		try
		{
			final TimeSeriesFilter filter = TimeSeriesFilter.createFromCastor( tsFilterRef, regionConfig.getLocationSets(), regionConfig.getParameters(), regionConfig.getQualifiers(),
					regionConfig.getModuleInstanceDescriptors(), regionConfig.getModuleInstanceSets(), regionConfig.getLocations(), regionConfig.getTimeSteps(), TimeZoneUtils.GMT, ConfigFile.NONE );

			final RelativePeriodComplexType relativePeriodComplexType = modifierType.getAstronomicalNumberSelection().getRelativePeriod();
			final Period period = relativePeriodComplexType != null ? CastorUtils.createPeriodFromCastor( time, relativePeriodComplexType, "astronomicalNumberSelection", ConfigFile.NONE ) :
					Period.ANY_TIME;
			// One-element array used as an out parameter so the overload can return the count
			// alongside the array; the second search overwrites it.
			final int[] numberOfMatches = new int[1];
			TimeSeriesArray timeSeriesArray = getAstronomicalNumberSelectionTimeSeriesArray( filter, sourceTimeSeriesArrays, period, numberOfMatches );
			// Fallback happens only on zero source matches. Two source matches give a non-null
			// array, so the reference search is skipped, the count stays 2 and the method returns
			// null.
			if ( timeSeriesArray == null )
			{
				timeSeriesArray = getAstronomicalNumberSelectionTimeSeriesArray( filter, refTimeSeriesArrays, period, numberOfMatches );
			}
			// Example: source has 0 matches and the reference arrays have 1, so the count is 1 and
			// the reference series is returned.
			if ( numberOfMatches[0] == 1 )
				return timeSeriesArray;

			log.error( "<astronomicalNumberSelectionTimeSeries> should refer to exactly one time series from <timeSeries> or <referenceTimeSeriesArrays> !   Number of  matches found= "
					+ numberOfMatches[0] + ".   Amend  filter <astronomicalNumberSelectionTimeSeries>" );
			return null;
		}
		catch ( Exception e )
		{
			log.error(  e );
		}
		return null;
	}

	/**
	 * Collects every header the filter applies to and writes their count to numberOfMatches[0]. It
	 * returns the array of the first match, or null when nothing matches.
	 */
	private static TimeSeriesArray getAstronomicalNumberSelectionTimeSeriesArray( final TimeSeriesFilter filter, final TimeSeriesArrays timeSeriesArrays,
			final Period period, final int[] numberOfMatches )
	{
		final ArrayList<FewsTimeSeriesHeader> matches = new ArrayList<>( timeSeriesArrays.size() );
		final FewsTimeSeriesHeaders headers = FewsTimeSeriesHeaders.getHeaders( timeSeriesArrays );
		int n = headers.size();

		for ( int i = 0; i < n; i++ )
		{
			final FewsTimeSeriesHeader header = headers.get( i );
			if ( filter.appliesTo( header ) )
				matches.add( header );
		}
		numberOfMatches[0] = matches.size();
		if ( matches.isEmpty() )
			return null;
		final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get( matches.get( 0 ) );
		// Identity check: only the Period.ANY_TIME constant skips clipping; any computed relative
		// period goes through subArray.
		return period == Period.ANY_TIME ? timeSeriesArray : timeSeriesArray.subArray( period );

	}

	/**
	 * Label table with the general background, no grid, and row height and row margin each doubled
	 * from their defaults.
	 */
	public static JTablePlus createModuleLabelsJTable()
	{
		final JTablePlus labelsTable = new JTablePlus();
		labelsTable.setBackground( PredefinedColor.GENERAL_BACKGROUND.getColor() );
		labelsTable.setShowGrid( false );

		labelsTable.setRowHeight( JTableUtils.getDefaultRowHeight() * 2 );
		labelsTable.setRowMargin( labelsTable.getRowMargin() * 2 );
		return labelsTable;
	}

	/**
	 * Lays out one GridBagLayout row. Column 0 always gets a three-space label, so checkBoxes[0]
	 * is never added and only indexes 1 and up appear. A weightx of 1.0 shares spare width evenly,
	 * and ipady 10 adds height. An empty array gives an empty panel.
	 */
	public static JPanel createCheckBoxPanel( final JCheckBox[] checkBoxes, final Color color )
	{
		final JPanel panel = new JPanel();
		panel.setBackground( color );
		panel.setLayout( new GridBagLayout() );
		for ( int i = 0; i < checkBoxes.length; i++ )
		{
			if ( i == 0 )//empty label
			{
				panel.add( new JLabel( "   " ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 10 ) );
			}
			else
			{
				panel.add( checkBoxes[i], new GridBagConstraints( i, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 10 ) );
			}
		}
		return panel;
	}

	/**
	 * Wraps each array in a new TimeSeriesArray whose header is a ModifierTimeSeriesHeader of the
	 * given type, keeping the input order. Every input header must be a FewsTimeSeriesHeader or
	 * the cast fails.
	 */
	public static TimeSeriesArrays createArraysWithModifierTimeSeriesHeader( final TimeSeriesArrays timeSeriesArrays, final ModifierTimeSeriesHeader.Type type )
	{
		final TimeSeriesArrays modifierArrays = new TimeSeriesArrays<>( ModifierTimeSeriesHeader.class, timeSeriesArrays.size() );
		int n = timeSeriesArrays.size();
		for ( int i = 0; i < n; i++ )
		{
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get( i );
			final ModifierTimeSeriesHeader modifierTimeSeriesHeader = new ModifierTimeSeriesHeader( ( FewsTimeSeriesHeader )timeSeriesArray.getHeader(), type );

			modifierArrays.add( new TimeSeriesArray<>( modifierTimeSeriesHeader, timeSeriesArray ) );
		}
		return modifierArrays;
	}

	/**
	 * Writes the edits held in copies into modifierArrays, pairing the arrays by index. The first
	 * pass clears and marks deleted every target time missing from the edited series. The second
	 * pass overwrites values at shared times and adds new times. Example: target times {t1,t2} and
	 * edited times {t2,t3} leave t1 NaN and deleted, t2 updated and t3 added.
	 */
	public static void fillModifierTimeSeriesArrays( final TimeSeriesArrays modifierArrays, final TimeSeriesArrays copies )
	{
		// The assert runs only when assertions are enabled; otherwise a size mismatch is not
		// detected here.
		assert ( modifierArrays.size() == copies.size() );
		int n = modifierArrays.size();
		for ( int i = 0; i < n; i++ )
		{
			final TimeSeriesArray copiedTimeSeriesArray = modifierArrays.get( i );
			final TimeSeriesArray editedTimeSeriesArray = copies.get( i );
			int m = copiedTimeSeriesArray.size();
			for ( int j = 0; j < m; j++ )
			{
				// times no longer present in the edited series are cleared and marked deleted
				final long time = copiedTimeSeriesArray.getTime( j );
				if ( editedTimeSeriesArray.indexOfTime( time ) == -1 )
				{
					copiedTimeSeriesArray.setValue( j, Float.NaN );
					copiedTimeSeriesArray.markDeleted( j );
				}
			}
			int m1 = editedTimeSeriesArray.size();
			for ( int k = 0; k < m1; k++ )
			{
				final long time = editedTimeSeriesArray.getTime( k );
				final float value = editedTimeSeriesArray.getValue( k );
				final int index = copiedTimeSeriesArray.indexOfTime( time );
				if ( index != -1 )
				{
					copiedTimeSeriesArray.setValue( index, value );
				}
				else
				{
					copiedTimeSeriesArray.put( time, value );
				}
			}
		}
	}

	/**
	 * Checks the reference filters. When a filter has module instance descriptors there must be
	 * exactly one, it may have at most one qualifier, and no filter may repeat. Any violation is
	 * logged and returns null, while null input returns an empty array, so callers must tell null
	 * apart from empty.
	 */
	public static TimeSeriesFilter[] getTimeSeriesFiltersAsList( final TimeSeriesFilters timeSeriesFilters )
	{
		if ( timeSeriesFilters == null )
			return TimeSeriesFilter.clasz.emptyArray();
		// LinkedHashMap keeps the input order in the returned array. Duplicates are detected
		// through TimeSeriesFilter equality and hashing.
		final HashMap<TimeSeriesFilter,TimeSeriesFilter> filterList = new LinkedHashMap<>( timeSeriesFilters.size() );
		for ( int i = 0; i < timeSeriesFilters.size(); i++ )
		{
			final TimeSeriesFilter filter = timeSeriesFilters.get( i );
			final ModuleInstanceDescriptors moduleInstanceIds = filter.getModuleInstanceDescriptors();
			if ( moduleInstanceIds != null && moduleInstanceIds.size() != 1 )
			{
				log.error( "Each <referenceTimeSeries> should have exactly 1 moduleInstanceId" );
				return null;
			}
			final QualifierSet qualifiers = filter.getQualifierSet();
			if ( qualifiers != null && qualifiers.size() > 1 )
			{
				log.error( "Each <referenceTimeSeries> supports max. 1 qualifier" );
				return null;
			}
			// Each value stored is the filter itself, so a non-null lookup means an equal filter
			// was already accepted.
			if ( filterList.get( filter ) != null )
			{
				log.error( "duplicated <referenceTimeSeries> found : " + filter );
				return null;

			}
			filterList.put( filter, filter );
		}
		return TimeSeriesFilter.clasz.newArrayFrom( filterList.values() );

	}

	/**
	 * Output is grouped by filter order, and within each filter by input order. An array matched
	 * by several filters appears once per filter, and one matched by none is dropped. Example:
	 * filters [A,B] and arrays [x(B), y(A)] give [y, x]. Filters with no match are appended to the
	 * caller's unmatchedFilters list.
	 */
	public static TimeSeriesArrays sortByTimeSeriesFilters( final TimeSeriesArrays timeSeriesArrays, final TimeSeriesFilter[] filters,
															final ArrayList<TimeSeriesFilter> unmatchedFilters )
	{
		final TimeSeriesArrays arrays = new TimeSeriesArrays<>( FewsTimeSeriesHeader.class, timeSeriesArrays.size() );
		for ( final TimeSeriesFilter filter : filters )
		{
			boolean hasMatch = false;
			final int n = timeSeriesArrays.size();
			for ( int i = 0; i < n; i++ )
			{
				final TimeSeriesArray ref = timeSeriesArrays.get( i );
				if ( filter.appliesTo( ( FewsTimeSeriesHeader )ref.getHeader() ) )
				{
					hasMatch = true;
					arrays.add( ref );
				}
			}
			if ( !hasMatch )
			{
				unmatchedFilters.add( filter );
			}
		}
		return arrays;
	}

}
