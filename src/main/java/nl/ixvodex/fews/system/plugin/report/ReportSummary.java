/*
 * Builds the map part of a summary report as formatted text. First it gathers the time series
 * headers of every configured entry and reads their infos, each entry with its own threshold
 * groups. Then it emits one map background line and one overlay line per info, placing each marker
 * by linear interpolation of longitude and latitude onto the image. headerList and infoList are
 * filled in step and paired by index, while mapIds links each header to its entry's value
 * attribute map id. Images and icons are either copied to the output directory or written into the
 * zip stream, and the returned name goes into the markup.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.castor.ReportMapComplexType;
import nl.ixvodex.fews.castor.ReportSummaryFormatComplexType;
import nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class ReportSummary
{
    /**
     * Used only by getIcon, to log icons that cannot be read or found.
     */
    private static final Logger log = Logger.getLogger(ReportSummary.class);

    private TimeSeriesView timeSeriesView;
    private ValueAttributeMaps valueAttirbuteMaps;
    private ThresholdGroups thresholdGroups;
    private ThresholdWarningLevels thresholdWarningLevels;
    /**
     * Source of the map background image named in the map format's image element.
     */
    private ConfigFileSelection<ReportImageDescriptor> reportImageFiles;
    /**
     * Inside createFromCastor and its helpers, the iconFiles parameter shadows this field, so the
     * selection passed by the caller is the one searched.
     */
    private ConfigFileSelection<IconDescriptor> iconFiles;


    private Locale locale;

    public ReportSummary( ValueAttributeMaps valueAttirbuteMaps, ThresholdGroups thresholdGroups, ThresholdWarningLevels thresholdWarningLevels,
        TimeSeriesView timeSeriesView, Locale locale, ConfigFileSelection<ReportImageDescriptor> reportImageFiles, ConfigFileSelection<IconDescriptor> iconFiles )
    {
        this.valueAttirbuteMaps = valueAttirbuteMaps;
        this.thresholdGroups = thresholdGroups;
        this.thresholdWarningLevels = thresholdWarningLevels;
        this.timeSeriesView = timeSeriesView;
        this.reportImageFiles = reportImageFiles;
        this.iconFiles = iconFiles;
        this.locale = locale;
    }


    /**
     * Returns the map line followed by one overlay line per time series info, in entry order.
     * Throws WorkflowPluginException when a configured mapId has no value attribute map, a
     * location has no summary icon, or infos cannot be read.
     */
    public String createFromCastor( ReportSummaryInstanceComplexType castor, String relativeOutputDir, ReportSummaryFormatComplexType castorFormat,
        ReportController.ReportSettings settings, boolean sendTolocalDriveOnly, ZipOutputStream zipOutputStream, Map summaryLocations, File locationIconsDir,
        ConfigFileSelection<IconDescriptor> iconFiles ) throws WorkflowPluginException
    {


        // The first entry's arrays only supply the header class for the composite collection; the
        // loop below adds every entry, the first included.
        String variableId = castor.getTimeSeries( 0 ).getContent( );
        TimeSeriesArrays timeSeriesArrays = settings.getTimeSeriesArrays( variableId );

        TimeSeriesArrays compositeTimeSeriesArrays = new TimeSeriesArrays( timeSeriesArrays.getHeaderClass( ), 2048 );

        // Keyed by header object, so a header that appears under two entries keeps the later
        // entry's mapId, while headerList holds it twice.
        Map mapIds = new HashMap( );
        List<FewsTimeSeriesHeader> headerList = new ArrayList<FewsTimeSeriesHeader>( );
        List<TimeSeriesInfo> infoList = new ArrayList<TimeSeriesInfo>( );

        for ( int i = 0; i < castor.getTimeSeriesCount( ); i++ )
        {
            variableId = castor.getTimeSeries( i ).getContent( );
            String mapId = castor.getTimeSeries( i ).getMapId( );
            timeSeriesArrays = settings.getTimeSeriesArrays( variableId );
            compositeTimeSeriesArrays.addAll( timeSeriesArrays );
            String configuredThresholdGroupId = castor.getTimeSeries( i ).getThresholdGroupId( );


            // Each entry may name its own threshold group; ReportUtils turns that id into the
            // groups used when reading this entry's infos.
            ThresholdGroupList selectedThresholdGroups = ReportUtils.determineSelectedThresholdGroups( configuredThresholdGroupId, thresholdGroups );

            FewsTimeSeriesHeader[] headers = new FewsTimeSeriesHeader[timeSeriesArrays.size( )];
            for ( int j = 0, n = timeSeriesArrays.size( ); j < n; j++ )
            {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get( j ).getHeader( );
                headers[j] = header;
                mapIds.put( header, mapId );
                headerList.add( header );
            }

            try
            {
                // The view is narrowed to the entry's groups only for this read. It is then set
                // back to all thresholdGroups so later reads on the shared view see every group.
                timeSeriesView.setSelectedThresholdGroups( selectedThresholdGroups );
                TimeSeriesInfos infos = timeSeriesView.readInfos( new FewsTimeSeriesHeaders( headers ) );
                timeSeriesView.setSelectedThresholdGroups( thresholdGroups );
                for ( int k = 0, n = infos.size( ); k < n; k++ )
                    infoList.add( infos.get( k ) );
            }
            catch ( DataStoreException e )
            {
                throw new WorkflowPluginException( "Error reading Time Series Infos from data store " + ExceptionUtils.getMessage( e ), e );
            }
        }

        StringBuffer strBuffer = new StringBuffer( );
        MessageFormat lineFormat = null;


        // Map
        String mapImageName;
        ReportMapComplexType map = castorFormat.getMap( );



        // Local delivery copies the file into the output directory; otherwise its bytes go into
        // the zip under relativeOutputDir. Both branches return the name used in the markup.
        if ( sendTolocalDriveOnly )
        {
            mapImageName = ReportUtils.copyResource( reportImageFiles, map.getImage( ).getFile( ), settings.getOutputFileDir( ) );
        }
        else
        {
            mapImageName = ReportController.getResourceBytes( reportImageFiles, map.getImage( ).getFile( ), relativeOutputDir, zipOutputStream );
        }

        Object[] mapArgs = null;
        MessageFormat mapFormat = new MessageFormat( ReportUtils.parseControls( map.getMapFormat( ) ), locale );
        MessageFormat overlayFormat = new MessageFormat( ReportUtils.parseControls( map.getOverlayFormat( ) ), locale );
        // The number of format elements in the map pattern decides the arguments. Up to five get
        // x0, y0, width, height and image name; exactly six also get the "#clickmap" reference.
        if ( mapFormat.getFormats( ).length <= 5 )
        {
            mapArgs = new Object[] { new Integer( map.getX0( ) ), new Integer( map.getY0( ) ), new Integer( map.getImage( ).getWidth( ) ),
                new Integer( map.getImage( ).getHeight( ) ), mapImageName };
        }
        else if ( mapFormat.getFormats( ).length == 6 )
        {
            String useMap = "#clickmap";
            mapArgs = new Object[] { new Integer( map.getX0( ) ), new Integer( map.getY0( ) ), new Integer( map.getImage( ).getWidth( ) ),
                new Integer( map.getImage( ).getHeight( ) ), mapImageName, useMap };
        }
        strBuffer.append( mapFormat.format( mapArgs ) );

        //Summary
        lineFormat = new MessageFormat( ReportUtils.parseControls( map.getOverlayFormat( ) ), locale );

        // Index i picks both the info and the header read for it, so both lists must stay in the
        // same order.
        for ( int i = 0, n = infoList.size( ); i < n; i++ )
        {
            TimeSeriesInfo info = infoList.get( i );
            Location location = info.getLocation( );
            FewsTimeSeriesHeader header = headerList.get( i );
            String mapId = (String) mapIds.get( header );

            String description = "";
            String colour = "";
            String image = "";
            ImageIcon icon = null;
            ValueAttributeMap valueAttributeMap;
            // An entry without a mapId falls back to the threshold warning levels, expressed as a
            // value attribute map.
            if ( mapId != null )
            {
                valueAttributeMap = valueAttirbuteMaps.getValueAttributeMap( mapId );
                if ( valueAttributeMap == null )
                    throw new WorkflowPluginException( "Invalid configuration: valueAttributeMap with id '" + mapId
                        + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file." );
            }
            else
            {
                valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap( );
            }

            int maxWarningLevel = info.getMaxWarningLevel( );
            // When no attributes exist for the level, description, colour and image stay empty and
            // icon stays null, so the marker is not shifted to centre it.
            ValueAttributeMap.Attributes attributes = valueAttributeMap.getAttributes( maxWarningLevel );
            if ( attributes != null )
            {
                description = attributes.getDescription( );
                String srcPath;
                // A marker with a warning uses the attribute's image. Without one it uses the
                // location's own icon from summaryLocations, and getLocationIcon throws if that is
                // not configured.
                if ( maxWarningLevel > 0 )
                {
                    srcPath = attributes.getImage( );
                }
                else

                {
                    srcPath = getLocationIcon( location, summaryLocations, locationIconsDir, iconFiles );
                }

                // The icon is loaded only for its size, which centres the marker below.
                icon = getIcon( srcPath, iconFiles );
                if ( sendTolocalDriveOnly )
                {
                    image = ReportUtils.copyResource( iconFiles, srcPath, settings.getOutputFileDir( ) );
                }
                else
                {
                    image = ReportController.getResourceBytes( iconFiles, srcPath, relativeOutputDir, zipOutputStream );
                }
                colour = attributes.getColour( );
            }
            Object[] lineArgs = null;
            double longitude = location.getGeoPoint( ).getLongitude( );
            double latitude = location.getGeoPoint( ).getLatitude( );

            // Example: left 4.0, right 6.0, width 400, x0 10 and longitude 5.0 give 0.5 * 400 + 10
            // = 210. The int cast truncates the fraction before x0 is added.
            int x = (int) ( ( longitude - map.getLeftLongitude( ) ) / ( map.getRightLongitude( ) - map.getLeftLongitude( ) ) * map.getImage( ).getWidth( ) )
                + map.getX0( );
            // Latitude is flipped because pixel rows grow downwards. Example: bottom 50, top 54,
            // height 300, y0 20 and latitude 53 give (1 - 0.75) * 300 + 20 = 95.
            int y = (int) ( ( 1 - ( latitude - map.getBottomLatitude( ) ) / ( map.getTopLatitude( ) - map.getBottomLatitude( ) ) ) * map.getImage( ).getHeight( ) )
                + map.getY0( );
            if ( icon != null )
            {
                // The compound assignment casts back to int by truncation. An icon 17 pixels wide
                // moves x from 210 to 201.5, stored as 201.
                x -= 0.5f * icon.getIconWidth( );
                y -= 0.5f * icon.getIconHeight( );
            }
            // Overlay patterns with up to five elements get x, y, image, description and short
            // name. Otherwise four more follow: link, id, name and description.
            if ( lineFormat.getFormats( ).length <= 5 )
            {
                // Arguments are positional, so the pattern's {0} to {4} must follow this order.
                lineArgs = new Object[] { new Integer( x ), new Integer( y ), image, description, location.getShortName( ) };
            }
            else
            {
                String hRef = "";
                //get hRef (link to location specific html page)

                if ( location.getParentLocationId( ) != null )
                {
                    // Child locations link to their parent's page, so every child of one parent
                    // shares that page.
                    hRef = location.getParentLocationId( ) + "/forecastlocation.html";
                }
                else
                {
                    hRef = location.getId( ) + "/forecastlocation.html";
                }
                lineArgs = new Object[] { new Integer( x ), new Integer( y ), image, description, location.getShortName( ), hRef, location.getId( ), location.getName( ),
                    location.getDescription( ) };
            }

            //check if tag z-index:1 needs to be replaced with a higher z-index
            String strToAppend = lineFormat.format( lineArgs );
            // Markers stack by warning type: history-only warnings get z-index 2 and any forecast
            // warning gets 3. When both history and forecast levels are above zero, only the
            // second branch fires, giving 3.
            if ( info.getMaxWarningLevel( ) > 0 )
            {
                if ( info.getMaxHistoryWarningLevel( ) > 0 && info.getMaxForecastWarningLevel( ) < 1 )
                {
                    //raise the marker above markers without a warning
                    strToAppend = TextUtils.replaceAllIgnoreCase( strToAppend, "Z-index:1", "Z-index:2" );
                }
                if ( info.getMaxForecastWarningLevel( ) > 0 )
                {
                    strToAppend = TextUtils.replaceAllIgnoreCase( strToAppend, "Z-index:1", "Z-index:3" );
                }
            }
            strBuffer.append( strToAppend );
        }

        return strBuffer.toString( );
    }

    /**
     * Never returns null. A null path, an unreadable file or an unknown path all give an empty
     * ImageIcon. Read errors are logged with their exception, and an unknown path is logged only
     * when it is not blank.
     */
    private ImageIcon getIcon( String srcPath, ConfigFileSelection<IconDescriptor> iconFiles )
    {
        if ( srcPath == null )
        {
            return new ImageIcon( "" );
        }

        ConfigFile iconFile = iconFiles.get( srcPath );
        if ( iconFile != null )
        {
            try
            {
                InputStream inputStream = iconFile.createInputStream( );
                try
                {
                    // The stream is closed in the finally block even when ImageIO fails, and the
                    // failure is caught and logged below.
                    BufferedImage image = ImageIO.read( inputStream );
                    return new ImageIcon( image );
                }
                finally
                {
                    inputStream.close( );
                }
            }
            catch ( Exception e )
            {
                log.error( "ReportSummary.error: Error reading icon " + srcPath + " " + ExceptionUtils.getMessage( e ), e );
            }
        }
        else
        {
            if ( srcPath.trim( ).length( ) > 0 )
                log.error( "ReportSummary.warn: Icon " + srcPath + " not found" );
        }
        return new ImageIcon( "" );
    }

    /**
     * Resolves the icon configured for a location in summaryLocations into a path known to
     * iconFiles, or throws. Example: "dam" with locationIconsDir "icons" becomes "icons/dam.gif",
     * using the platform separator.
     */
    private String getLocationIcon( Location location, Map summaryLocations, File locationIconsDir, ConfigFileSelection<IconDescriptor> iconFiles )
        throws WorkflowPluginException
    {

        String iconName = (String) summaryLocations.get( location.getId( ) );
        if ( iconName == null )
            throw new WorkflowPluginException( "No icon specified for location " + location.getId( ) );

        // A name without an extension is assumed to be a GIF, while names with any extension are
        // kept as given.
        if ( FileUtils.getFileExt( new File( iconName ) ) == null )
            iconName += ".gif";

        if ( locationIconsDir != null )
            iconName = new File( locationIconsDir.getPath( ), iconName ).getPath( );

        ConfigFile configFile = iconFiles.get( iconName );
        if ( configFile == null )
            throw new WorkflowPluginException( "Can not find location icon for " + location.getId( ) + "\n" + iconName );

        return iconName;
    }


}
