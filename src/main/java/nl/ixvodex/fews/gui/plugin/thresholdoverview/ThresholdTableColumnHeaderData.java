/*
 * Describes one threshold table column header, backed by either a level threshold or a default
 * threshold. Both constructors reject null, so exactly one field is ever set. Header text and
 * background colour come from whichever one is set. createColumnHeaderDataList builds the full
 * header row for a threshold group.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.DefaultThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;

public class ThresholdTableColumnHeaderData
{
	private LevelThreshold levelThreshold   = null;
	private DefaultThreshold defaultThreshold = null;

	public ThresholdTableColumnHeaderData( LevelThreshold levelThreshold )
	{
		if ( levelThreshold != null ) this.levelThreshold = levelThreshold;
		else throw new IllegalArgumentException( "ColumnHeaderData: levelThreshold is null." );
	}

	public ThresholdTableColumnHeaderData( DefaultThreshold defaultThreshold )
	{
		if ( defaultThreshold != null)
			this.defaultThreshold = defaultThreshold;
		else
			throw new IllegalArgumentException( "ColumnHeaderData: defaultThreshold is null." );
	}
	
	public String getColumnHeaderText()
	{
		// Relies on the invariant that, when levelThreshold is null, defaultThreshold is set.
		if ( levelThreshold != null ) return levelThreshold.getShortName();
		else return defaultThreshold.getShortName();
	}
	
	public Color getColumnHeaderBackgroundColor()
	{
		ThresholdWarningLevel warningLevel;
		// A level threshold shows its up warning level's colour when it is up-crossing, and its
		// down warning level's colour otherwise.
		if ( levelThreshold != null )
		{
			if ( levelThreshold.isUpCrossingThreshold() )
				warningLevel = levelThreshold.getUpWarningLevel();
			else
				warningLevel = levelThreshold.getDownWarningLevel();
		}
		else
		{
			warningLevel = defaultThreshold.getWarningLevel();
		}
		return warningLevel.getColor();
	}

    /**
     * The default threshold column always comes first, followed by the level thresholds in list
     * order. A group without a default threshold makes the constructor throw
     * IllegalArgumentException.
     */
    public static ArrayList<ThresholdTableColumnHeaderData> createColumnHeaderDataList( ThresholdGroup thresholdGroup )
    {
        ArrayList<ThresholdTableColumnHeaderData> list = new ArrayList<>();

        // Default threshold
        list.add( new ThresholdTableColumnHeaderData( thresholdGroup.getDefaultThreshold() ) );

        // The double cast compiles for any list type, but throws ClassCastException at runtime
        // unless the list is really an ArrayList.
        ArrayList<LevelThreshold> levelThresholds = (ArrayList<LevelThreshold>) (ArrayList) thresholdGroup.getLevelThresholdsList();
        for ( LevelThreshold levelThreshold : levelThresholds  )
        {
            list.add( new ThresholdTableColumnHeaderData( levelThreshold ) );
        }
        return list;
    }
}
