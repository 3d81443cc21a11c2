/*
 * Reads a catchment viewport's pixel position and size from numeric location attributes, and
 * converts longitude and latitude to pixel positions on a background map image. The constructor
 * takes the four attribute names from the viewport config and looks each one up on the location at
 * the task run's time0, rounded to an int. It then parses the four map extent bounds from strings
 * and wraps the background map, whose width and height scale the coordinate conversion. Both
 * conversions interpolate linearly between the configured extent edges.
 */
package nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses;

import nl.ixvodex.fews.castor.CatchmentViewportAttributeComplexType;
import nl.ixvodex.fews.castor.FloodPeriodBackgroundMapComplexType;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CatchmentLocationAttributes
{
	private final static Logger log = LogManager.getLogger();

	private final Location location;

	/**
	 * Names of the location attributes that hold the viewport's position and size; the resolved
	 * values are kept in left, top, width and height.
	 */
	private final String leftAttribute;
	private final String topAttribute;
	private final String widthAttribute;
	private final String heightAttribute;

	private int left;
	private int top;
	private int width;
	private int height;

	/**
	 * Geographic extent of the background map, parsed from config strings; a non-numeric string
	 * makes the constructor throw NumberFormatException.
	 */
	private final double leftLongitude;
	private final double rightLongitude;
	private final double topLatitude;
	private final double bottomLatitude;

	private final HyFSModelReportBackgroundMap backgroundMap;

	public CatchmentLocationAttributes(CatchmentViewportAttributeComplexType catchmentViewportAttributeComplexType,
									   FloodPeriodBackgroundMapComplexType backgroundMapComplexType,
									   Location location, TaskRunDescriptor taskRunDescriptor)
	{
		this.location = location;

		leftAttribute = catchmentViewportAttributeComplexType.getLeft();
		topAttribute = catchmentViewportAttributeComplexType.getTop();
		widthAttribute = catchmentViewportAttributeComplexType.getWidth();
		heightAttribute = catchmentViewportAttributeComplexType.getHeight();

		// These lookups read the location field, so the assignment above must stay before them.
		left = getAttributeInt(taskRunDescriptor, leftAttribute);
		top = getAttributeInt(taskRunDescriptor, topAttribute);
		width = getAttributeInt(taskRunDescriptor, widthAttribute);
		height = getAttributeInt(taskRunDescriptor, heightAttribute);

		bottomLatitude = Double.parseDouble(backgroundMapComplexType.getBottomLatitude());
		topLatitude = Double.parseDouble(backgroundMapComplexType.getTopLatitude());
		leftLongitude = Double.parseDouble(backgroundMapComplexType.getLeftLongitude());
		rightLongitude = Double.parseDouble(backgroundMapComplexType.getRightLongitude());

		this.backgroundMap = new HyFSModelReportBackgroundMap(backgroundMapComplexType);

	}

	/**
	 * Evaluates the named numeric attribute of the location at time0 and rounds it half up, e.g.
	 * 12.5 gives 13; a name with no attribute definition yields -1.
	 */
	private int getAttributeInt(TaskRunDescriptor taskRunDescriptor, final String attributeName)
	{
		final Attributes attributes = location.getAttributes(taskRunDescriptor.getTime0());
		double value = -1;
		AttributeDef attributeDef = attributes.getDefs().get(attributeName);
		if(attributeDef != null)
		{
			value = attributes.getNumber(taskRunDescriptor, attributeDef);
		}

		return (int) Math.round(value);
	}

	public int getLeft()
	{
		return left;
	}

	public int getTop()
	{
		return top;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/**
	 * Gives the fraction of the extent width lying left of the longitude, times the image width,
	 * truncated; e.g. extent 4 to 6, image width 200, longitude 5.5 gives (1 - 0.5/2) * 200 = 150.
	 * Longitudes outside the extent throw.
	 */
	public int getXPositionOnImage( double longitude )
	{
		if (longitude < leftLongitude || longitude > rightLongitude)
		{
			throw new IllegalStateException("Cannot get x position for longitude " + longitude + " that is not inside the map extent: " + this.toString());
		}

		return (int)((1 - ((rightLongitude - longitude)/(rightLongitude-leftLongitude))) * backgroundMap.getWidth());
	}

	/**
	 * Measures downward from the top edge: extent 54 to 50, image height 400, latitude 53 gives
	 * (1/4) * 400 = 100. Latitudes outside the extent give values below 0 or above the height.
	 */
	public int getYPositionOnImage( double latitude )
	{
		return (int)(((topLatitude - latitude)/(topLatitude-bottomLatitude)) * backgroundMap.getHeight());
	}

}
