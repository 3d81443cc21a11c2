package nl.ixvodex.archive.util.metadata.ratingcurve;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

/**
 * The rating curves files of a rating curves export (ratingCurvesMetaData.xsd): one RatingCurves
 * per written file.
 */
public class RatingCurvesMetaData implements MetaData
{
	private final File metaDataFile;
	private final ArrayList<RatingCurves> list = new ArrayList<RatingCurves>();

	public RatingCurvesMetaData(File metaDataFile)
	{
		this.metaDataFile = metaDataFile;
	}

	public void addRatingCurves(RatingCurves ratingCurves)
	{
		list.add(ratingCurves);
	}

	public boolean isEmpty()
	{
		return list.isEmpty();
	}

	List<RatingCurves> getRatingCurves()
	{
		return list;
	}

	@Override
	public File getMetaDataFile()
	{
		return metaDataFile;
	}

	/**
	 * The earliest creation time of the listed files, Long.MIN_VALUE when none is listed.
	 */
	@Override
	public long getDataSetCreationTime()
	{
		long res = Long.MIN_VALUE;
		for (RatingCurves ratingCurves : list)
		{
			if (res == Long.MIN_VALUE || ratingCurves.getCreationTime() < res)
				res = ratingCurves.getCreationTime();
		}
		return res;
	}

	@Override
	public boolean containsDataSetOfEvent(ArchiveEventType eventType)
	{
		return eventType.hasRatingCurves();
	}

	/**
	 * True when a listed file of the area was created within the period.
	 */
	@Override
	public boolean isPartOf(String areaId, Period period)
	{
		for (RatingCurves ratingCurves : list)
		{
			if (TextUtils.equals(areaId, ratingCurves.getAreaId()) && period.contains(ratingCurves.getCreationTime()))
				return true;
		}
		return false;
	}
}
