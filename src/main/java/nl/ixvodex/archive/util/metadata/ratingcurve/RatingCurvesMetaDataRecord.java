package nl.ixvodex.archive.util.metadata.ratingcurve;

import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;

/**
 * Metadata of one archived set of rating curves; it has the fields of an archived configuration.
 */
public class RatingCurvesMetaDataRecord extends ConfigMetaDataRecord
{
	public RatingCurvesMetaDataRecord()
	{
	}
}
