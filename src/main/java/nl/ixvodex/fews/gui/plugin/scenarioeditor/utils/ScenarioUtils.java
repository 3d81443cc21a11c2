/*
 * Creates, copies and saves what-if scenario data sets for one ScenarioEditorDialog, which
 * supplies new ids, the collection that new sets join, the view for warnings and the environment
 * used for synchronisation. Saving turns a data set into a castor object, then into a
 * WhatIfScenario, adds or updates it in the given descriptors, and may schedule an upload. The
 * static helpers turn location info lists into Locations, build temporary locations at added
 * coordinates, wrap text in styled html and swap the map tab. The copyTimeSeriesSetFromComplexType
 * overloads all end in two core variants: one writes explicit location ids, the other writes a
 * single location set id.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import nl.ixvodex.fews.castor.RefToMapDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorMap;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ExtendedLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationInfo;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Helper methods for creating, copying and saving what-if scenarios and their time series sets.
 */
public class ScenarioUtils
{
	private static final Logger log = Logger.getLogger(ScenarioUtils.class);

	/**
	 * Every instance method depends on this editor, so a ScenarioUtils is only usable while that
	 * editor exists.
	 */
	private ScenarioEditorDialog myScenEditor;

	public ScenarioUtils(ScenarioEditorDialog theScenEditor)
	{
		this.myScenEditor = theScenEditor;
	}


	/**
	 * A null or empty name returns null and registers nothing; the id comes from the editor, not
	 * from the name.
	 */
	public WhatIfScenarioDataSet createScenario(String name, String description, String workflowId)
	{
		if (name == null) return null;
		// Only the exact empty string is refused, so a name made only of spaces is still accepted.
		if (name.equalsIgnoreCase("")) return null;
		// The name is limited with TextUtils.left to 64 before being stored.
		name = TextUtils.left( name, 64);
		String uniqueId = myScenEditor.getNewScenarioId();
		WhatIfScenarioDataSet dataSet = new WhatIfScenarioDataSet(uniqueId, name, description);
		// The new set starts with four fresh empty lists, the "new" marker, the flags true and
		// false, and a null last argument.
		dataSet.setNGMSWhatIfScenarioDataSet(uniqueId, name, description, workflowId, new ArrayList<>(),
			new ArrayList<>(), new ArrayList<>(),
			new ArrayList<>(), "new", true, false, null);
		
		// The set is registered with the editor before it is returned, so it belongs to the
		// editor's collection even if the caller ignores the result.
		myScenEditor.getWhatIfScenarioDataSets().addWhatIfScenarioDataSet(dataSet);

		return dataSet;
	}

	/**
	 * Here the id, not the name, is checked and limited to 64; a duplicate id shows a warning over
	 * the editor's view and returns null without registering anything.
	 */
	public WhatIfScenarioDataSet copyScenario( String id, String name, String description, 
		WhatIfScenarioDataSet oldDataSet )
	{
		if (id == null) return null;
		if (id.equalsIgnoreCase("")) return null;
		id = TextUtils.left( id, 64);

		if (myScenEditor.getWhatIfScenarioDataSets().checkForDuplicateDataSetIds(id))
		{
			JOptionPane.showMessageDialog( myScenEditor.getView(),
			ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.error.duplicateScenario"),
			ScenarioEditorDialog.MESSAGES.getString("Global.WhatifScenarioDialog"),
			JOptionPane.WARNING_MESSAGE );
			return null;
		}
		WhatIfScenarioDataSet dataSet = new WhatIfScenarioDataSet(id, name, description, oldDataSet);

		// Only the complex transformation data is deep-copied from oldDataSet, and the cast
		// requires that copy to be an ArrayList; the other lists are taken from the new set, which
		// its constructor built from oldDataSet.
		dataSet.setNGMSWhatIfScenarioDataSet( id, name, description, oldDataSet.getWorkflowId(),
			(ArrayList)CollectionUtils.createDeepCopy(oldDataSet.getComplexTransformationDataSet()),
			dataSet.getTypicalProfileList(), dataSet.getModuleParameterList(), dataSet.getModuleDataSetList(),
			"new", true, false, dataSet.getPiParameterList()  );

		myScenEditor.getWhatIfScenarioDataSets().addWhatIfScenarioDataSet(dataSet);
		return dataSet;
	}

	/**
	 * Returns true at once when nothing changed. Returns false when no castor object can be
	 * built or the descriptor cannot be stored. A SynchException escapes unchecked and skips setSaved.
	 */
	public boolean saveScenario(WhatIfScenarioDataSet whatIfScenarioDataSet,
		WhatIfScenarioDescriptors descriptors)
	{
		// An unchanged set returns true with nothing written, so callers can save every set in a
		// loop without checking flags first.
		if ( !( whatIfScenarioDataSet.isChanged() || whatIfScenarioDataSet.isNew() ||
				whatIfScenarioDataSet.isVisibilityChanged() ) )
		{
			return true;
		}
		// A null result leads to the final else branch, which logs a warning and returns false.
		WhatIfScenarioComplexType whatIfScenarioComplexType =
			whatIfScenarioDataSet.getWhatIfScenarioCastorObjectNGMS();

		if ( whatIfScenarioComplexType != null )
		{
			WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor( whatIfScenarioComplexType );
			// Looking up the data set id decides between updating an existing descriptor and
			// adding a new one.
			WhatIfScenarioDescriptor theDescriptor = descriptors.get( whatIfScenarioDataSet.getId() );
			if ( theDescriptor != null )
			{
				// we have an existing descriptor
				try
				{
					descriptors.update( whatIfScenarioDataSet.getId(), whatIfScenarioDataSet.getDescription(),
						whatIfScenario );
					log.info(
						"Scenario (id: " + whatIfScenarioDataSet.getId() + ", name: " +
							whatIfScenarioDataSet.getName() + ") successfully updated." );
				}
				catch (DataStoreException e)
				{
					// Returning here skips setSaved, so the set keeps the state it had and a later
					// save will try again.
					log.error( "Exception while attempting to save scenario: " + e, e );
					return false;
				}
			}
			else
			{
				try
				{
					descriptors.add(
						whatIfScenarioDataSet.getId(), whatIfScenarioDataSet.getDescription(), whatIfScenario );
					log.info(
						"Scenario (id: " + whatIfScenarioDataSet.getId() + ", name: " +
							whatIfScenarioDataSet.getName() + ") successfully created." );
				}
				catch (DataStoreException e)
				{
					log.error( "Exception while attempting to save scenario: " + e, e );
					return false;
				}
			}
			// schedule an upload of the what-if scenarios when synchronisation is available
			if (myScenEditor.getEnvironment().getSynchManager() != null)
			{
				try
				{
					myScenEditor.getEnvironment().getSynchManager().scheduleWhatIfScenariosUpload();
				}
				catch (SynchException e)
				{
					// By now the descriptor has already been added or updated; only setSaved and
					// the editor notification are skipped.
					throw new RuntimeException( e );
				}
			}
			// The set is marked saved first and the editor is notified after that, so anything the
			// editor refreshes sees the new state.
			whatIfScenarioDataSet.setSaved();
			myScenEditor.handleWhatIfScenarioDataSetsStatusChange();
			return true;
		}
		else
		{
			log.warn("Unable to update scenario, could not create castor object");
			return false;
		}

	}


	/**
	 * Wrap text in an html body styled with the given font, unless it already starts with &lt;html&gt;.
	 *
	 * @param description the text to wrap
	 * @param font the font to use for the html style. If set to null, the default font is retrieved from the
	 * UIManager
	 * @return the wrapped text
	 */
	public static String convertToHtmlWithFont( String description, Font font )
	{
		// The description must not be null. Text that already starts with <html> is returned
		// unchanged, so wrapping it twice has no effect.
		if ( description.startsWith("<html>") ) return description;
		if ( font == null )
		{
			font = (Font) UIManager.getDefaults().get("TextArea.font");
		}
		int fontSize = font.getSize();
		String fontName = font.getFamily();

		// Example: a 12-point font of family Dialog gives <html><body style="font-size:12;
		// font-family: Dialog,Arial, Verdana, Helvetica, sans-serif;">text</body></html>.
		String htmlText = "<html><body style=\"font-size:" + fontSize +
			"; font-family: " + fontName + ",Arial, Verdana, Helvetica, sans-serif;\">" +
			description + "</body></html>";
		return htmlText;
	}

	public final static String VARIABLELOCATIONSEPARATOR = "_" + ScenarioEditorDialog.MESSAGES.getString("WhatIfScenarioDialog.0") + "_";

	/**
	 * Utility method so we can convert a list of locations from various type of locations
	 * @param myLocations the list of locations
	 * @return a list of locations, only containing the database locations
	 */
	public static Locations toLocations( List<? extends LocationInfo> myLocations )
	{
		// Entries without a database location are skipped, so three infos of which one has a null
		// location give two locations.
		List<Location> list = new ArrayList<Location>();
		for (LocationInfo info : myLocations)
		{
			if (info.getLocation() != null) list.add(info.getLocation());
		}
		return LocationUtils.asList(list);
	}

	/**
	 * Utility method so we can convert a list of mapped locations to a temporary list of locations
	 * with the added coordinates
	 * @param myLocations list of mapped locations
	 * @param geoDatum the geodatum to use whilst converting to a {@link GeoPoint}
	 * @return the temporary locations at the added coordinates
	 */
	public static Locations toMappedLocations( List<ExtendedLocationInfo> myLocations, GeoDatum geoDatum )
	{
		// Unlike toLocations, no entry is skipped; each one becomes a temporary location at its
		// added coordinates.
		List<Location> list = new ArrayList<Location>();
		for (ExtendedLocationInfo info : myLocations)
		{
			list.add( toMappedLocation( info, geoDatum ) );
		}
		return LocationUtils.asList(list);
	}

	public static Location toMappedLocation( ExtendedLocationInfo info, GeoDatum geoDatum )
	{
		// The x and y come from the added location, z is fixed at 1, and all three are turned into
		// a point by the given geodatum.
		double x = info.getAddedLocation().getX();
		double y = info.getAddedLocation().getY();
		double z = 1;
		GeoPoint geoPoint = geoDatum.createXYZ(x, y, z);
		Location location = info.getLocation();
		// the location icon as a BufferedImageIcon, as temporary locations keep it
		Icon defaultIcon = FewsIcons.getIcon(0);
		// When the default icon is not an ImageIcon, the temporary location gets a null icon.
		BufferedImageIcon icon = defaultIcon instanceof ImageIcon ? new BufferedImageIcon(((ImageIcon) defaultIcon).getImage()) : null;
		// The new location keeps the original location's id and uses its name for all three name
		// arguments.
		Location newLoc= Location.createTempLocation(
			location.getId(),
			location.getName(), location.getName(), location.getName(),
			geoPoint, null, icon );
		return newLoc;
	}

	//@todo remove tabbedPane
	public static boolean showMap(JTabbedPane tabbedPane, JScrollPane mapScrollPane, ScenarioEditorMap map,
		RefToMapDisplayComplexType mapDisplayReference)
	{
		// Any existing map tab is removed first, so repeated calls never leave two map tabs; a
		// null reference then leaves the map hidden and returns false.
		int index = tabbedPane.indexOfComponent(mapScrollPane);
		if (index >= 0) tabbedPane.removeTabAt(index);
		if (mapDisplayReference == null) return false;

		String mapId = mapDisplayReference.getGeoMapId();
		String mapCaption = mapDisplayReference.getMapCaption();
		if (mapCaption == null) mapCaption = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Map");

		try
		{
			// The plot is changed before the tab is added, so a ValidationException leaves the tab
			// removed and returns false.
			map.changePlot(mapId);
			tabbedPane.addTab(mapCaption, mapScrollPane);
			return true;
		}
		catch (ValidationException e)
		{
			log.warn("Unable to display map: "+e);
			return false;
		}
	}


	public static TimeSeriesSet copyTimeSeriesSetFromComplexType( TimeSeriesSetComplexType thisTimeSeriesType,
		List<? extends LocationInfo> transformationLocationList, RegionConfig regionConfig)
		throws ValidationException
	{
		// The parameter id is taken from the source type itself.
		return copyTimeSeriesSetFromComplexType(
			thisTimeSeriesType, transformationLocationList, thisTimeSeriesType.getParameterId(), regionConfig );
	}

	public static TimeSeriesSet copyTimeSeriesSetFromComplexType( TimeSeriesSetComplexType thisTimeSeriesType,
		List<? extends LocationInfo> transformationLocationList, String parameterId, RegionConfig regionConfig)
		throws ValidationException
	{
		// A single entry that carries a location set keeps the set as a reference; for example,
		// one info with set S gives a copy whose location part holds only S's id, while any other
		// list goes through toLocations.
		if (transformationLocationList.size() == 1 && transformationLocationList.get(0) .getLocationSet() != null)
		{
			// do not expand location set in here.
			return copyTimeSeriesSetFromComplexType( thisTimeSeriesType,
				transformationLocationList.get( 0 ).getLocationSet(), parameterId, regionConfig  );
		}
		else
		{
			return copyTimeSeriesSetFromComplexType( thisTimeSeriesType,
				toLocations(transformationLocationList), parameterId, regionConfig );
		}
	}


	public static TimeSeriesSet copyTimeSeriesSetFromComplexType( TimeSeriesSetComplexType thisTimeSeriesType,
		Locations locations, RegionConfig regionConfig ) throws ValidationException
	{
		return copyTimeSeriesSetFromComplexType( thisTimeSeriesType, locations, thisTimeSeriesType.getParameterId(), regionConfig );
	}

	public static TimeSeriesSet copyTimeSeriesSetFromComplexType( TimeSeriesSetComplexType thisTimeSeriesType,
		LocationSet locationSet, RegionConfig regionConfig ) throws ValidationException
	{
		return copyTimeSeriesSetFromComplexType( thisTimeSeriesType, locationSet, thisTimeSeriesType.getParameterId(), regionConfig );
	}

	public static TimeSeriesSet copyTimeSeriesSetFromComplexType( TimeSeriesSetComplexType thisTimeSeriesType,
		Locations locations, String parameterId, RegionConfig regionConfig ) throws ValidationException
	{
		// Copies every field except the location part, replacing the parameter id; the synch level
		// is copied only when it is not -1, otherwise it stays unset on the copy.
		TimeSeriesSetComplexType newTimeSeriesType = new TimeSeriesSetComplexType();
		newTimeSeriesType.setTimeSeriesSetComplexTypeChoice(
			thisTimeSeriesType.getTimeSeriesSetComplexTypeChoice() );
		newTimeSeriesType.setTimeSeriesSetComplexTypeChoice3(
			thisTimeSeriesType.getTimeSeriesSetComplexTypeChoice3() );
		newTimeSeriesType.setValueType( thisTimeSeriesType.getValueType() );
		newTimeSeriesType.setParameterId( parameterId );
		newTimeSeriesType.setTimeSeriesType( thisTimeSeriesType.getTimeSeriesType() );
		newTimeSeriesType.setTimeStep( thisTimeSeriesType.getTimeStep() );
		newTimeSeriesType.setReadWriteMode( thisTimeSeriesType.getReadWriteMode() );
		if ( thisTimeSeriesType.getSynchLevel() != -1 )
		{
			newTimeSeriesType.setSynchLevel( thisTimeSeriesType.getSynchLevel() );
		}
		newTimeSeriesType.setExpiryTime( thisTimeSeriesType.getExpiryTime() );


		// New Locations here
		TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();
		// Location ids are written in list order; an empty Locations gives a location part with no
		// ids.
		for (int i = 0; i < locations.size(); i++)
		{
			choice2.addLocationId( locations.get( i ).getId() );
		}
		newTimeSeriesType.setTimeSeriesSetComplexTypeChoice2( choice2 );


		// The TimeSeriesSet is built against the given region config in GMT, and any
		// ValidationException passes on to the caller.
		return TimeSeriesSet.createFromCastor(
			newTimeSeriesType, regionConfig, DateUtils.GMT );
	}

	public static TimeSeriesSet copyTimeSeriesSetFromComplexType( TimeSeriesSetComplexType thisTimeSeriesType,
		LocationSet locationSet, String parameterId, RegionConfig regionConfig ) throws ValidationException
	{
		// Repeats the field copying of the Locations variant step by step, so a change to one
		// variant needs the same change in the other.
		TimeSeriesSetComplexType newTimeSeriesType = new TimeSeriesSetComplexType();
		newTimeSeriesType.setTimeSeriesSetComplexTypeChoice(
			thisTimeSeriesType.getTimeSeriesSetComplexTypeChoice() );
		newTimeSeriesType.setTimeSeriesSetComplexTypeChoice3(
			thisTimeSeriesType.getTimeSeriesSetComplexTypeChoice3() );
		newTimeSeriesType.setValueType( thisTimeSeriesType.getValueType() );
		newTimeSeriesType.setParameterId( parameterId );
		newTimeSeriesType.setTimeSeriesType( thisTimeSeriesType.getTimeSeriesType() );
		newTimeSeriesType.setTimeStep( thisTimeSeriesType.getTimeStep() );
		newTimeSeriesType.setReadWriteMode( thisTimeSeriesType.getReadWriteMode() );
		if ( thisTimeSeriesType.getSynchLevel() != -1 )
		{
			newTimeSeriesType.setSynchLevel( thisTimeSeriesType.getSynchLevel() );
		}
		newTimeSeriesType.setExpiryTime( thisTimeSeriesType.getExpiryTime() );


		// New Locations here
		TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();
		// Only the set id is stored, so the set is not expanded into its member locations here.
		choice2.setLocationSetId(locationSet.getId());
		newTimeSeriesType.setTimeSeriesSetComplexTypeChoice2( choice2 );


		return TimeSeriesSet.createFromCastor(
			newTimeSeriesType, regionConfig, DateUtils.GMT );
	}
}
