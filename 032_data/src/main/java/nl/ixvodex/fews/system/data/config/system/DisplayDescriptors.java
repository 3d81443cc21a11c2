package nl.ixvodex.fews.system.data.config.system;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.castor.DisplayDescriptorComplexType;
import nl.ixvodex.fews.castor.DisplayDescriptorsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.None;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Deprecated
public final class DisplayDescriptors implements Iterable<DisplayDescriptor>, None
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Shared empty instance for a missing or unreadable config file. isNone checks identity, so a
	 * file that parses but lists no displays is not NONE.
	 */
	public static final DisplayDescriptors NONE = new DisplayDescriptors();

	/**
	 * A HashMap, so iteration order does not follow the order in the config file.
	 */
	private final Map<String, DisplayDescriptor> map = new HashMap<>();

	static DisplayDescriptors create(ConfigFileSelection<SystemConfigType> configs)
	{
		Arguments.require.notNull(configs);
		ConfigFile file = configs.get(SystemConfigType.DISPLAY_DESCRIPTORS);
		if(file == null) return NONE;
		DisplayDescriptorsComplexType castor;
		try
		{
			castor = file.unmarshal(DisplayDescriptorsComplexType.class);
		}
		catch(DataStoreException e)
		{
			// An unmarshal failure is logged rather than thrown, and the caller gets NONE.
			log.error("Config.Error: %s", e);
			return NONE;
		}
		return new DisplayDescriptors(castor, file);
	}

	private DisplayDescriptors(DisplayDescriptorsComplexType displayDescriptorsCastor, ConfigFile file)
	{
		int n = displayDescriptorsCastor.getDisplayDescriptorCount();
		for(int i = 0; i < n; i++)
		{
			DisplayDescriptorComplexType castor = displayDescriptorsCastor.getDisplayDescriptor(i);
			// Each entry is built on its own. A failing entry, such as one without an id or class
			// name, is logged with the file and skipped, and the remaining entries still load.
			try
			{
				DisplayDescriptor displayDescriptor = DisplayDescriptor.createFromCastor(castor);
				CollectionUtils.extend(map, displayDescriptor.getId(), displayDescriptor);
			}
			catch(Exception e)
			{
				log.error("Config.Error: display id %s %s%n%s", castor.getId(), e, file);
			}
		}
	}

	private DisplayDescriptors()
	{
	}

	public int size()
	{
		return map.size();
	}

	public DisplayDescriptor get(String displayId)
	{
		Arguments.require.notNull(displayId);
		return map.get(displayId);
	}

	@Override
	public Iterator<DisplayDescriptor> iterator()
	{
		return map.values().iterator();
	}

	public boolean isNone()
	{
		return this == NONE;
	}
}
