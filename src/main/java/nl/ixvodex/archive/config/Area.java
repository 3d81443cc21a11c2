package nl.ixvodex.archive.config;

/**
 * An area of the archive configuration (Areas.xml): its id and name. The event panels list areas
 * in combo boxes by name and put a pseudo-area with id "none" first.
 */
public class Area
{
	private final String areaId;
	private final String areaName;

	public Area(String areaId, String areaName)
	{
		this.areaId = areaId;
		this.areaName = areaName;
	}

	public String getAreaId()
	{
		return areaId;
	}

	public String getAreaName()
	{
		return areaName;
	}

	@Override
	public String toString()
	{
		return areaName;
	}
}
