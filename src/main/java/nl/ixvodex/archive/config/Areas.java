package nl.ixvodex.archive.config;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.archive.ArchiveAreaComplexType;
import nl.ixvodex.fews.castor.archive.AreasComplexType;

/**
 * The areas of the archive configuration (Areas.xml), by id, in the order of the file.
 */
public class Areas
{
	private final Map<String, Area> areas = new LinkedHashMap<String, Area>();

	Areas()
	{
	}

	Areas(AreasComplexType castor)
	{
		for (ArchiveAreaComplexType area : castor.getArea())
			areas.put(area.getId(), new Area(area.getId(), area.getName()));
	}

	/**
	 * Returns null for an unknown id.
	 */
	public Area getArea(String areaId)
	{
		return areas.get(areaId);
	}

	public Area[] toArray()
	{
		return areas.values().toArray(new Area[areas.size()]);
	}
}
