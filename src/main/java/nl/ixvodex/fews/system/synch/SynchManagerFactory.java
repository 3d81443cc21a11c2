package nl.ixvodex.fews.system.synch;

import java.io.File;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.SynchChannelComplexType;
import nl.ixvodex.fews.castor.SynchChannelsComplexType;
import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.castor.SynchProfilesComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.tables.CurrentModuleInstanceRunsTable2;
import nl.ixvodex.fews.system.data.tables.ForecastsTable;
import nl.ixvodex.fews.system.data.tables.SynchTimesTable;
import nl.ixvodex.fews.system.purge.PurgeTimesTable;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * Factory for the synch manager. It reads the synchronisation channels and profiles
 * configuration files and holds the tables used during synchronisation.
 */
public class SynchManagerFactory
{
	/**
	 * All state is static and shared by the whole process; every getter below returns null until
	 * init has run.
	 */
	private static final Logger log = Logger.getLogger(SynchManagerFactory.class);
   private static File channelConfigFile;
   private static File profileConfigFile;
   private static SynchManager synchManager;
   /**
    * Set only as the last step of init, so a failed init leaves it false while fields assigned
    * before the failure keep their new values.
    */
   private static boolean initialised = false;
   private static Map channels;
   private static Map profiles;
   private static SynchProfile defaultProfile;
   private static ExtendedDataSource dataSource;
   private static SynchTimesTable synchTimesTable;
   private static PurgeTimesTable purgeTimesTable;
   private static CurrentModuleInstanceRunsTable2 currentModuleInstanceRunsTable;
   private static ForecastsTable forecastsTable;	

	public static SynchTimesTable getSynchTimesTable()
	{
		return synchTimesTable;
	}

	public static PurgeTimesTable getPurgeTimesTable()
	{
		return purgeTimesTable;
	}
	
	public static CurrentModuleInstanceRunsTable2 getCurrentModuleInstanceRunsTable() 
	{
		return currentModuleInstanceRunsTable;
	}	
	
	public static ForecastsTable getForecastsTable() 
	{
		return forecastsTable;
	}	

   /**
    * Constructor of SynchManagerFactory.
    */
   private SynchManagerFactory()
   {}

   /**
    * Returns the current synch manager instance.
    *
    * @return SynchManager - The synch manager instance, or null if not initialized
    */
   public static SynchManager getInstance()
   {
   	// Logs and returns null instead of throwing, so callers must check the result or call
   	// hasInstance first.
   	if (synchManager == null)
   	{
   		log.error("SynchManagerImpl is not initialized");
   		return null;
   	}
      return synchManager;
   }
   
   public static boolean hasInstance()
   {
   	return (synchManager != null);
   }
   
   /**
	 * This method returns a synch manager instance for the given profile and session.
	 *
	 * @param profileId - The name of the synch profile
	 * @param session - The fews session
	 * @return SynchManager - The synch manager instance
	 * @throws IllegalStateException - SynchManager not yet initialized
	 * @throws SynchException - Some configXml exception
	 */
	public static SynchManager getInstance(String profileId, FewsSession session)
		throws IllegalArgumentException, IllegalStateException, SynchException
	{
		if (! initialised)
			throw new IllegalStateException("The SynchManagerImpl has not been initialized.");
		// Without a Spring context a new SynchManagerImpl replaces the previous instance on every
		// call. With one, the first instance is reused and later profileId and session arguments
		// are ignored.
		if (FewsInstance.getSpringContext() == null)
		{
			synchManager = new SynchManagerImpl(profileId, session);
		}
		else if(synchManager == null)
		{
			synchManager = new SynchManagerSpringImpl(profileId, session);
		}
		
		return synchManager;
	}

   /**
	 * This method is used to read the synchronisation channels and profiles from the
	 * configuration files and to create the tables used during synchronisation.
	 *
	 * @param channelsConfigFile - The channels configuration file
	 * @param profilesConfigFile - The profiles configuration file
	 * @param datasource - The data source
	 * @throws SynchException - Some configXml exception
	 * @throws IllegalStateException - A configuration file does not exist
	 */
	public static void init(File channelsConfigFile, File profilesConfigFile, ExtendedDataSource datasource)
		throws SynchException, IllegalStateException
	{
		// Unchecked, so thrown directly and not wrapped in SynchException like the errors below.
		if(datasource == null)
		{
			throw new IllegalArgumentException("Connection not valid.");
		}

		dataSource = datasource;

		// Read channels config file
		channelConfigFile = channelsConfigFile;
		// A null file argument fails here with a NullPointerException.
		if (! channelConfigFile.exists())
		{
			throw new IllegalStateException("Cannot read configuration file for synchronisation channel: " + channelConfigFile.getPath());
		}
		// Every exception in this block, including the no-channels IllegalStateException, reaches
		// the caller as a SynchConfigException.
		try
		{
			SynchChannelsComplexType complexType = CastorUtils.unmarshal(channelsConfigFile, SynchChannelsComplexType.class);
			if (complexType.getChannelCount() == 0)
				throw new IllegalStateException("No synchronisation channels configured");
			channels = new HashMap(complexType.getChannelCount());
			for (final Enumeration e = complexType.enumerateChannel(); e.hasMoreElements();)
			{
				SynchChannelComplexType scct = (SynchChannelComplexType)e.nextElement();
				SynchChannel sc = new SynchChannel(scct);
				// A duplicate channel id replaces the earlier channel.
				channels.put(sc.getChannelId(), sc);
			}
		}
		catch (Exception e)
		{
			throw new SynchConfigException(e.getMessage(), e);
		}

		// Read profiles config file
		profileConfigFile = profilesConfigFile;
		if (! profileConfigFile.exists())
		{
			throw new IllegalStateException("Cannot read configuration file for synchronisation profiles: " + profileConfigFile.getPath());
		}
		try
		{
			SynchProfilesComplexType complexType = CastorUtils.unmarshal(profilesConfigFile, SynchProfilesComplexType.class);
			if (complexType.getProfileCount() == 0)
				throw new IllegalStateException("No synchronisation profiles configured.");
			// LinkedHashMap keeps profiles in file order; a duplicate id replaces the value but
			// keeps the position of the first one.
			profiles = new LinkedHashMap(complexType.getProfileCount());
			for (final Enumeration e = complexType.enumerateProfile(); e.hasMoreElements();)
			{
				SynchProfileComplexType spct = (SynchProfileComplexType)e.nextElement();
				// Profiles are resolved against the channels map, so the channels must be read
				// first.
				SynchProfile prof = new SynchProfile(spct, channels);
				profiles.put(prof.getProfileId(), prof);
			}
			// The default profile id must be non-empty and name a loaded profile; both checks end
			// up as a SynchConfigException.
			if (complexType.getDefaultProfileId() == null || complexType.getDefaultProfileId().length() == 0)
				throw new IllegalArgumentException("Illegal ID for default synch profile.");
			else if (! profiles.containsKey(complexType.getDefaultProfileId()))
				throw new IllegalArgumentException("No profile configured for default profile ID.");
			defaultProfile = (SynchProfile)profiles.get(complexType.getDefaultProfileId());
		}
		catch (Exception e)
		{
			throw new SynchConfigException(e.getMessage(), e);
		}
		try
		{
			// Tables are created only after both files parsed; an SQLException here becomes a
			// plain SynchException, not a SynchConfigException.
			synchTimesTable = new SynchTimesTable(dataSource);
			purgeTimesTable = new PurgeTimesTable(dataSource);
			currentModuleInstanceRunsTable = new CurrentModuleInstanceRunsTable2(dataSource);
			// datasource is the same object assigned to dataSource above.
			forecastsTable = new ForecastsTable(datasource);
		}
		catch (SQLException e)
		{
			throw new SynchException(e.getMessage(), e);
		}
		initialised = true;
	}


	/**
	 * This method is used to delete all the synch times for the last runs.
	 *
	 * @param theMCId - The current MC id
	 * @param theProfileId - The profile to be deleted
	 * @throws SynchException - Exception deleting profile
	 * @throws IllegalArgumentException - Missing profile ID
	 */
	public static void deleteAllSynchTimes(String theMCId, String theProfileId) throws SynchException
	{
		// A null or empty id is rejected before any database access.
		if (theProfileId == null || theProfileId.length() == 0)
			throw new IllegalArgumentException("Profile ID is not specified.");
		try
		{
			if(log.isDebugEnabled())
			{
				log.debug("Deleting all synch times for profile " + theProfileId);
			}

			// Requires a completed init; the table is null before that.
			getSynchTimesTable().deleteLastSynchDate(theMCId, theProfileId);
		}
		catch (SQLException e)
		{
			throw new SynchException("Could not delete last synch times for profile " + theProfileId, e);
		}
	}

	/**
	 * This method is used to delete the purged times of the last run.
	 *
	 * @throws SynchException - Exception deleting purge time
	 */
	public static void deletePurgeTime() throws SynchException
	{		
		try
		{
			if(log.isDebugEnabled())
				log.debug("Deleting purge times for profile PURGE_MARKED_RECORDS");

			// Purge times are stored under the fixed profile name PURGE_MARKED_RECORDS.
			getPurgeTimesTable().deleteLastPurgeDate("PURGE_MARKED_RECORDS");
		}
		catch (SQLException e)
		{
			throw new SynchException("Could not delete purge times for profile PURGE_MARKED_RECORDS", e);
		}
	}

	/**
	 * Gets the channel configuration file.
	 *
	 * @return File - The channel configuration file
	 */
	public static File getChannelConfigFile()
	{
		return channelConfigFile;
	}

	/**
	 * Gets the map of synchronisation channels.
	 *
	 * @return Map - The map of channels
	 */
	public static Map getChannels()
	{
		return channels;
	}

	/**
	 * Gets the default synchronisation profile.
	 *
	 * @return SynchProfile - The default profile
	 */
	public static SynchProfile getDefaultProfile()
	{
		return defaultProfile;
	}

	/**
	 * Sets the default synchronisation profile.
	 *
	 * @param profileId - Name of the default profile
	 * @return boolean - True if profile id exists, False otherwise
	 */
	public static boolean setDefaultProfile(String profileId)
	{
		// Fails with a NullPointerException before init, since profiles is still null. An unknown
		// id leaves the current default unchanged.
		SynchProfile profile = (SynchProfile)profiles.get(profileId);
		if (profile == null)
		{
			return false;
		}
		else
		{
			defaultProfile = profile;
			return true;
		}
	}

	/**
	 * This method should be called immediately as soon as the SynchManagerFactory is loaded to
	 * verify if the synch manager has already been initialised. Once this method returns a true
	 * it should be assumed the initialisation has already been done.
	 *
	 * @return boolean - True if SynchManagerFactory has already been initialised,
	 * false otherwise
	 */
	public static boolean isInitialised()
	{
		return initialised;
	}

	/**
	 * Gets the configuration file of the synchronisation profiles.
	 *
	 * @return File - The configuration file of the profiles
	 */
	public static File getProfileConfigFile()
	{
		return profileConfigFile;
	}

	/**
	 * Gets the number of profiles configured for this master controller.
	 *
	 * @return int - The number of profiles configured
	 */
	public static int getProfilesCount()
	{
		// Returns 0 before init instead of failing.
		if (profiles == null)
		{
			return 0;
		}
		return profiles.size();
	}

	/**
	 * Gets the map of synchronisation profiles.
	 *
	 * @return Map - The map of profiles
	 */
	public static Map getProfiles()
	{
		return profiles;
	}
	
	public static ExtendedDataSource getDataSource()
	{
		return dataSource;
	}
	
	/* Releases the current synch manager instance */
	public static void close()
	{
		// Only drops the reference: hasInstance returns false until the two-argument getInstance
		// creates a new manager.
		synchManager = null;
		if(log.isDebugEnabled())
		{
			log.debug("SynchManager"+ " has been closed.");
		}
	}
}
