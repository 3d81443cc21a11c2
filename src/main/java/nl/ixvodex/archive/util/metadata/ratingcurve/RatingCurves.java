package nl.ixvodex.archive.util.metadata.ratingcurve;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.fews.castor.archive.RatingCurvesComplexType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * One rating curves file of an area's rating curves folder, as its metaData.xml lists it: the file
 * name (relative to that folder), the area and the creation time.
 */
public class RatingCurves
{
	private final String relativeFilePath;
	private final String areaId;
	private final long creationTime;

	public RatingCurves(String relativeFilePath, String areaId, long creationTime)
	{
		this.relativeFilePath = relativeFilePath;
		this.areaId = areaId;
		this.creationTime = creationTime;
	}

	public String getRelativeFilePath()
	{
		return relativeFilePath;
	}

	public String getAreaId()
	{
		return areaId;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	/**
	 * The ratingCurves element, creation time rounded to whole seconds in GMT as in the other archive
	 * metadata.
	 */
	RatingCurvesComplexType createRatingCurvesComplexType()
	{
		RatingCurvesComplexType res = new RatingCurvesComplexType();
		res.setRelativeFilePath(relativeFilePath);
		res.setAreaId(areaId);
		res.setCreationTime(ArchiveCastorUtils.createDateTime(DateUtils.roundTimeToWholeSeconds(creationTime), TimeZoneUtils.GMT));
		return res;
	}
}
