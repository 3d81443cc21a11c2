/*
 * Loads the display instance descriptors from the system config file of type
 * DISPLAY_INSTANCE_DESCRIPTORS, keeps them by id in file order, and iterates over them. The
 * factory returns the shared NONE instance when the file is absent or cannot be unmarshalled, and
 * isNone reports that case. Each entry is built against the given DisplayDescriptors; an entry
 * that throws is logged with its id and the file, then skipped, so the rest still load.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.DisplayInstanceDescriptorComplexType;
import nl.ixvodex.fews.castor.DisplayInstanceDescriptorsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.None;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Deprecated
public final class DisplayInstanceDescriptors implements Iterable<DisplayInstanceDescriptor>, None
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Shared empty instance; iterating it yields nothing.
	 */
	private static final DisplayInstanceDescriptors NONE = new DisplayInstanceDescriptors();

	/**
	 * Insertion order is kept, so iteration follows the order of entries in the file.
	 */
	private final Map<String, DisplayInstanceDescriptor> map = new LinkedHashMap<String, DisplayInstanceDescriptor>();

	static DisplayInstanceDescriptors create(ConfigFileSelection<SystemConfigType> configs, DisplayDescriptors displayDescriptors)
	{
		Arguments.require.notNull(configs)
		          .notNull(displayDescriptors);
		ConfigFile file = configs.get(SystemConfigType.DISPLAY_INSTANCE_DESCRIPTORS);
		// An absent file is not treated as an error: NONE comes back without any log entry.
		if(file == null) return NONE;
		DisplayInstanceDescriptorsComplexType castor;
		try
		{
			castor = file.unmarshal(DisplayInstanceDescriptorsComplexType.class);
		}
		catch(Exception e)
		{
			// An unreadable file is logged and also yields NONE, so callers see the same result as
			// for an absent file.
			log.error("Config.Error: %s", e);
			return NONE;
		}
		return new DisplayInstanceDescriptors(castor, displayDescriptors, file);
	}

	private DisplayInstanceDescriptors(DisplayInstanceDescriptorsComplexType displayInstanceDescriptorsCastor,
	                                   DisplayDescriptors displayDescriptors, ConfigFile configFile)
	{
		int n = displayInstanceDescriptorsCastor.getDisplayInstanceDescriptorCount();
		for(int i = 0; i < n; i++)
		{
			DisplayInstanceDescriptorComplexType castor = displayInstanceDescriptorsCastor.getDisplayInstanceDescriptor(i);
			try
			{
				DisplayInstanceDescriptor displayInstanceDescriptor = DisplayInstanceDescriptor.createDisplayInstanceDescriptor(castor, displayDescriptors);
				// Any exception thrown here or while building the descriptor is caught below and
				// drops only this entry.
				CollectionUtils.extend(map, displayInstanceDescriptor.getId(), displayInstanceDescriptor);
			}
			catch(Exception e)
			{
				log.error("Config.Error: display instance id %s %s%n%s", castor.getId(), e, configFile);
			}
		}
	}

	private DisplayInstanceDescriptors()
	{
	}

	@Override
	public Iterator<DisplayInstanceDescriptor> iterator()
	{
		return map.values().iterator();
	}

	public boolean isNone()
	{
		// Identity check, so a loaded file with zero valid entries gives an empty instance that is
		// not none.
		return this == NONE;
	}
}
