package nl.ixvodex.archive.util.metadata.netcdf;

/**
 * One crossed threshold: its id and the threshold value that was crossed.
 */
public class ThresholdCrossing
{
	private final String thresholdId;
	private final float value;

	public ThresholdCrossing( final String thresholdId, final float value )
	{
		this.thresholdId = thresholdId;
		this.value = value;
	}

	public String getThresholdId()
	{
		return thresholdId;
	}

	public float getValue()
	{
		return value;
	}
}
