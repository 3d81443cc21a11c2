/*
 * Holds the process-wide synchronisation state in static fields: init parses the channel and
 * profile configuration files, picks the default profile and opens three database tables, then
 * marks the factory initialised. getInstance(profileId, session) requires that state and creates
 * or reuses the single manager, while the no-argument getInstance hands out whatever was created,
 * or null. shutdownReconnectionStrategy sets a one-way flag that makes the no-argument getInstance
 * throw, and close only drops the manager reference. The getters expose the parsed configuration
 * and tables, which stay null until init has reached them.
 */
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
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.purge.PurgeTimesTable;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * Class between application and synch manager implementation.
 */
public class SynchManagerFactory {

    /** The log4j logger object */
    private static final Logger log = Logger.getLogger(SynchManagerFactory.class);


    /** The channel configuration file.*/
    private static File channelConfigFile;

    /** The profile configuration file.*/
    private static File profileConfigFile;

    /** The synch manager implementation.*/
    private static SynchManager synchManager;

    /** Is the class intialised? */
    private static boolean initialised = false;

    /** The all channels configured. */
    private static Map<String, SynchChannel> channels;

    /** The all profiles configured. */
    private static Map<String, SynchProfile> profiles;

    /** The default profile. */
    private static SynchProfile defaultProfile;


    /** The connection to the database.*/
    private static ExtendedDataSource dataSource;

    /** The database table. */
    private static SynchTimesTable synchTimesTable;
    /** Once set, getInstance() refuses to hand out the synch manager. */
    private static volatile boolean shutdownReached=false;
    /**
     * Returns null until init has created the table, and also if init failed before that step.
     */
    public static SynchTimesTable getSynchTimesTable() {
        return synchTimesTable;
    }

    /** The database table. */
    private static PurgeTimesTable purgeTimesTable;

    public static PurgeTimesTable getPurgeTimesTable() {
        return purgeTimesTable;
    }

    /** The database table. */
    private static SynchCurrentModuleRunsTable currentModuleRunsTable;

    public static SynchCurrentModuleRunsTable getCurrentModuleRunsTable() {
        return currentModuleRunsTable;
    }

    //////////////////////////////////////////////
    // Application code.
    //////////////////////////////////////////////

    private SynchManagerFactory() {
    }

    /**
     * The shutdown check comes first, so once shutdownReconnectionStrategy has run this throws
     * even when a manager still exists. Before a manager has been created, or after close, it logs
     * an error and returns null.
     */
    public static SynchManager getInstance()   {
        if(shutdownReached) throw new RuntimeException("SynchManager closed");
        if (synchManager == null) {
            log.error("SynchManagerImpl is not initialized");
            return null;
        }
        return synchManager;
    }
/**
 * Checks only the reference, not the shutdown flag, so it can return true while getInstance()
 * throws.
 */
public static boolean hasInstance(){
        return synchManager != null;
}
    /**
     * Requires a completed init. Without a Spring context, each call builds a new SynchManagerImpl
     * and replaces any earlier manager. With a Spring context, only the first call builds a
     * SynchManagerSpringImpl, and later calls return that manager, ignoring their profileId and
     * session.
     */
    public static SynchManager getInstance(final String profileId, final FewsSession session) throws IllegalArgumentException, IllegalStateException, SynchException {
        if (!initialised) {
            throw new IllegalStateException("The SynchManagerImpl has not been initialized.");
        }
        // 1 Create the instance we want to maintain.
        if (FewsInstance.getSpringContext()==null){
        synchManager = new SynchManagerImpl(profileId, session);
        } else if (synchManager == null) {
            synchManager = new SynchManagerSpringImpl(profileId, session);
        }

        return synchManager;
    }

    /**
     * Sets the synch factory on a valid state to allow calls to getProfiles();
     * @param dataSource pool of delegate connections.
     * @throws SynchException when the configuration or the database tables cannot be read.
     */
    public static void init(File channelsConfigFile, File profilesConfigFile, final ExtendedDataSource dataSource) throws SynchException, IllegalStateException {
        // A null data source raises IllegalArgumentException before any state changes. Later
        // failures, however, leave dataSource and possibly channels set while initialised stays
        // false.
        if (dataSource == null) {
            throw new IllegalArgumentException("Connection not valid.");
        }
        // 2 create the database strategy.
        SynchManagerFactory.dataSource = dataSource;
        // 3 read the channel configurations.
        // Create channels, can be used statically from now on.
        channelConfigFile  = channelsConfigFile;

        // The channels file is checked here, outside the try, so these IllegalStateExceptions
        // reach the caller unwrapped.
        if (channelConfigFile == null) {
            throw new IllegalStateException("Configuration file for synchronisation channel not available");
        }
        if (!channelConfigFile.exists()) {
            throw new IllegalStateException("Cannot read configuration file for synchronisation channel: " + channelConfigFile.getPath());
        }
        try {
            // Any failure inside this try, including the zero-channel IllegalStateException, is
            // rethrown as SynchConfigException carrying the original message.
            final SynchChannelsComplexType complexType = (SynchChannelsComplexType) CastorUtils.unmarshal(channelsConfigFile, SynchChannelsComplexType.class);
            if (complexType.getChannelCount() == 0) {
                throw new IllegalStateException("No synchronisation channels configured");
            }

            // Keyed by channel id, so a later channel with a duplicate id replaces the earlier
            // one.
            channels = new HashMap<String, SynchChannel>(complexType.getChannelCount());
            final Enumeration e = complexType.enumerateChannel();
            while (e.hasMoreElements()) {
                final SynchChannelComplexType scct = (SynchChannelComplexType) e.nextElement();
                SynchChannel channel = new SynchChannel(scct);
                channels.put(channel.getChannelId(), channel);
            }
        } catch (Exception e) {
            throw new SynchConfigException(e.getMessage(), e);
        }
        // 4 read the profile configurations.
        profileConfigFile  = profilesConfigFile;
        // A missing profiles file is reported outside the try, so it is not wrapped in
        // SynchConfigException.
        if (!profileConfigFile.exists()){
            throw new IllegalStateException("Cannot read configuration file for synchronisation profiles: " + profileConfigFile.getPath());
        }
        try {
            final SynchProfilesComplexType complexType = (SynchProfilesComplexType) CastorUtils.unmarshal(profilesConfigFile, SynchProfilesComplexType.class);
            if(complexType.getProfileCount()==0){
                throw new IllegalStateException("No synchronisation profiles configured.");
            }
            // Insertion order follows the file. Each profile is built against the channels map, so
            // channels must be parsed first.
            profiles = new LinkedHashMap<String, SynchProfile>(complexType.getProfileCount());
            final Enumeration e = complexType.enumerateProfile();
            while (e.hasMoreElements()) {
                final SynchProfileComplexType spct = (SynchProfileComplexType) e.nextElement();
                SynchProfile profile = new SynchProfile(spct, channels);
                profiles.put(profile.getProfileId(), profile);
            }
            // The default id is validated only after all profiles are built. It must be non-empty
            // and must match a parsed profile id, otherwise the IllegalArgumentException is
            // wrapped as SynchConfigException below.
            if (complexType.getDefaultProfileId() == null || complexType.getDefaultProfileId().length() == 0) {
                throw new IllegalArgumentException("Illegal ID for default synch profile.");
            }
            if (!profiles.containsKey(complexType.getDefaultProfileId())) {
                throw new IllegalArgumentException("No profile configured for default profile ID.");
            }
            defaultProfile = profiles.get(complexType.getDefaultProfileId());
        } catch (Exception e) {
            throw new SynchConfigException(e.getMessage(), e);
        }

        try {
            // All three tables share the data source. An SQLException from any of them becomes a
            // SynchException, and initialised is left false.
            synchTimesTable = new SynchTimesTable(dataSource);
            purgeTimesTable = new PurgeTimesTable(dataSource);
            currentModuleRunsTable = new SynchCurrentModuleRunsTable(dataSource);
        }
        catch (SQLException e) {
            throw new SynchException(e.getMessage(), e);
        }
        // Post condition valid state
        initialised = true;
    }



    /**
     * Only profileId is validated; mcId is passed through to the table as given. This needs init
     * to have created the synch times table.
     */
    public static void deleteAllSynchTimes(final String mcId, final String profileId) throws SynchException {
        if (profileId == null || profileId.length() == 0) {
            throw new IllegalArgumentException("Profile ID is not specified.");
        }
        // Delete last synch dates from database.
        try {
            if (log.isDebugEnabled()) {
                log.debug("Deleting all synch times for profile " + profileId);
            }
            getSynchTimesTable().deleteLastSynchDate(mcId, profileId);
        } catch (SQLException e) {
            throw new SynchException("Could not delete last synch times for profile " + profileId, e);
        }
    }

    /**
     * Uses the fixed key PURGE_MARKED_RECORDS, so it clears only that one purge entry.
     */
    public static void deletePurgeTime() throws SynchException {
        // Delete last purge date from database.
        try {
            if (log.isDebugEnabled()) {
                log.debug("Deleting purge times for profile PURGE_MARKED_RECORDS");
            }
            getPurgeTimesTable().deleteLastPurgeDate("PURGE_MARKED_RECORDS");
        } catch (SQLException e) {
            throw new SynchException("Could not delete purge times for profile PURGE_MARKED_RECORDS", e);
        }
    }

    public static File getChannelConfigFile() {
        return channelConfigFile;
    }

    public static Map<String, SynchChannel> getChannels() {
        return channels;
    }

    public static SynchProfile getDefaultProfile() {
        return defaultProfile;
    }

    /**
     * Needs init first, because profiles is null before it. An unknown id returns false and leaves
     * the current default unchanged.
     */
    public static boolean setDefaultProfile(final String profileId) {
        SynchProfile profile = profiles.get(profileId);
        if (profile == null) {
            return false;
        }
        defaultProfile = profile;
        return true;
    }

    public static boolean isInitialised() {
        return initialised;
    }

    public static File getProfileConfigFile() {
        return profileConfigFile;
    }

    /**
     * Returns 0 before init instead of failing.
     */
    public static int getProfilesCount() {
        if (profiles == null) {
            return 0;
        }
        return profiles.size();
    }

    public static Map<String, SynchProfile> getProfiles() {
        return profiles;
    }

    public static ExtendedDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Nothing in this class clears the flag again; it is volatile so the no-argument getInstance
     * on other threads sees the change.
     */
    public static void shutdownReconnectionStrategy() {
        shutdownReached=true;
    }
    /**
     * Clears only the manager reference: initialised, the configuration and the shutdown flag are
     * kept. A later getInstance(profileId, session) therefore builds a new manager, and until then
     * getInstance() returns null.
     */
    public static void close() {
        synchManager = null;
        if (log.isDebugEnabled()) {
            log.debug("SynchManager has been closed.");
        }
    }

}
