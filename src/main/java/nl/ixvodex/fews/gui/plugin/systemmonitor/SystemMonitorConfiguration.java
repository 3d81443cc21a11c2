/*
 * Reads the system monitor display's XML configuration from the data store and tells the caller
 * whether its bulletin board and import status tabs can be shown. It also holds their names,
 * keyboard mnemonics and the colour thresholds for the import status tab. All the work happens in
 * the constructor, which locates the display's default config file, unmarshals it and builds the
 * default and per data feed thresholds. A step that finds nothing or fails logs the cause where it
 * can and leaves the dependent tab unavailable. The getters only return the stored results.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Color;
import java.util.HashMap;

import nl.ixvodex.fews.castor.ExtraTimeThresholdComplexType;
import nl.ixvodex.fews.castor.SystemMonitorDisplayComplexType;
import nl.ixvodex.fews.castor.TimeThresholdComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongArrayUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class SystemMonitorConfiguration
{
   private static final Logger log = Logger.getLogger(SystemMonitorConfiguration.class);
   /**
    * Sentinel for "no mnemonic configured"; getMnemonic returns it for null or blank input, and
    * the has-mnemonic methods compare against it.
    */
   private static char no_mnemonic = '\\';

   private DataStore dataStore;
   private ConfigFile configFile;
   private RegionConfig regionConfig;

   private boolean bulletinBoardTabAvailable = false;
   private boolean importStatusTabAvailable = false;

   private SystemMonitorDisplayComplexType displayComplexType;
   private char bulletinBoardTabMnemonic;
   private char importStatusTabMnemonic;

   private TimeThresholds defaultTimeThresholds;
   /**
    * Maps each configured data feed id to its own thresholds; null when any extra entry is
    * invalid.
    */
   private HashMap extraTimeThresholds;

   public SystemMonitorConfiguration(DataStore dataStore)
   {
      if (dataStore == null)
         throw new IllegalArgumentException("Argument 'dataStore' is null !");
      this.dataStore = dataStore;

      // A missing config file, a failed unmarshal or an absent section each leave the matching tab
      // unavailable. The import status tab also needs valid default thresholds and a successfully
      // built extra map, and its mnemonic is read even when those later checks fail.
      configFile = getDisplayConfigFile();
      if (configFile != null) {
         displayComplexType = unmarshal();
         if (displayComplexType != null) {
            if (displayComplexType.getBulletinBoard() != null) {
               bulletinBoardTabAvailable = true;
               bulletinBoardTabMnemonic = getMnemonic(displayComplexType.getBulletinBoard().getTabMnemonic());
            }
            if (displayComplexType.getImportStatus() != null) {
               importStatusTabMnemonic = getMnemonic(displayComplexType.getImportStatus().getTabMnemonic());
               defaultTimeThresholds = createDefaultTimeThresholds();
               if (defaultTimeThresholds != null) {
                  extraTimeThresholds = createExtraTimeThresholds();
                  if (extraTimeThresholds != null)
                     importStatusTabAvailable = true;
               }
            }
         }
      }
   }

   public boolean isBulletinBoardTabAvailable()
   {
      return bulletinBoardTabAvailable;
   }

   public boolean isImportStatusTabAvailable()
   {
      return importStatusTabAvailable;
   }

   public boolean hasBulletinBoardTabMnemonic()
   {
      if (bulletinBoardTabMnemonic != no_mnemonic)
         return true;
      return false;
   }

   public boolean hasImportStatusTabMnemonic()
   {
      if (importStatusTabMnemonic != no_mnemonic)
         return true;
      return false;
   }

   public char getImportStatusTabMnemonic()
   {
      return importStatusTabMnemonic;
   }

   public char getBulletinBoardTabMnemonic()
   {
      return bulletinBoardTabMnemonic;
   }

   public String getImportStatusTabName()
   {
      // The name comes from the unmarshalled section only when the tab is available; otherwise an
      // empty string is returned.
      if (importStatusTabAvailable)
         return displayComplexType.getImportStatus().getTabName();
      return "";
   }

   public String getBulletinBoardTabName()
   {
      if (bulletinBoardTabAvailable)
         return displayComplexType.getBulletinBoard().getTabName();
      return "";
   }

   public TimeThresholds getDefaultTimeThresholds()
   {
      return defaultTimeThresholds;
   }

   public HashMap getExtraTimeThresholds()
   {
      return extraTimeThresholds;
   }

   private ConfigFile getDisplayConfigFile()
   {
      // Returns null when the system config has no descriptor for the system monitor dialog or no
      // instance of it. Otherwise it returns the instance's default display config file, which may
      // itself be absent.
      ConfigFile displayConfigFile = null;
      SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
      DisplayDescriptor displayDescriptor = FewsGuiUtil.getDisplayDescriptor(systemConfig, SystemMonitorDialog.class);
      if (displayDescriptor != null) {
         DisplayInstanceDescriptor displayInstanceDescriptor = FewsGuiUtil.getDisplayInstanceDescriptor(systemConfig, displayDescriptor, null);
         if (displayInstanceDescriptor != null) {
            displayConfigFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor);
         }
      }
      return displayConfigFile;
   }

   private SystemMonitorDisplayComplexType unmarshal()
   {
      SystemMonitorDisplayComplexType displayComplexType;
      try {
         // An unreadable or invalid file is logged with its URL and yields null, which the
         // constructor treats like a missing file.
         displayComplexType = configFile.unmarshal(SystemMonitorDisplayComplexType.class);
      } catch (DataStoreException e) {
         displayComplexType = null;
         log.error(configFile.getUrl() + " :\n" + ExceptionUtils.getMessage(e), e);
      }
      return displayComplexType;
   }

   private TimeThresholds createDefaultTimeThresholds()
   {
      TimeThresholdComplexType[] tThreshComplexType = displayComplexType.getImportStatus().getDefaultTimeThreshold().getTimeThreshold();
      TimeThresholds timeThresh = createTimeThresholds(tThreshComplexType);
      return timeThresh;
   }

   private HashMap createExtraTimeThresholds()
   {
      boolean done = true;
      // Building stops at the first extra entry that has a blank data feed id or invalid
      // thresholds, and then the whole map becomes null, making the import status tab unavailable.
      // With no extra entries an empty map is returned, which still counts as success. A repeated
      // data feed id replaces the earlier entry, and ids are stored untrimmed, as written.
      HashMap timeThreshMap = new HashMap();
      TimeThresholds timeThresh;
      ExtraTimeThresholdComplexType[] extraTimeThreshold = displayComplexType.getImportStatus().getExtraTimeThreshold();
      int numExtras = extraTimeThreshold.length;
      if (numExtras > 0) {
         for (int i = 0; i < numExtras; i++) {
            ExtraTimeThresholdComplexType extraTimeThresh = extraTimeThreshold[i];
            String dataFeedId = extraTimeThresh.getDataFeedId();
            if (dataFeedId.trim().length() > 0) {
               timeThresh = createTimeThresholds(extraTimeThresh.getTimeThreshold());
               if (timeThresh != null) {
                  timeThreshMap.put(dataFeedId, timeThresh);
               } else {
                  done = false;
                  break;
               }
            } else {
               log.error(configFile.getUrl() + " : dataFeedId is empty !");
               done = false;
               break;
            }
         }
      }
      if (!done)
         timeThreshMap = null;
      return timeThreshMap;
   }

   private TimeThresholds createTimeThresholds(TimeThresholdComplexType[] tThreshComplexType)
   {
      TimeThresholds timeThresh = null;
      int size = tThreshComplexType.length;
      long[] periodLengths = new long[size];
      Color[] colors = new Color[size];
      try {
         for (int i = 0; i < size; i++) {
            TimeThresholdComplexType tThresh = tThreshComplexType[i];
            // Each entry yields a relative time and a colour at the same index. A
            // ValidationException from either conversion aborts the whole set, which is logged and
            // returns null.
            periodLengths[i] = CastorUtils.getRelativeTimeFromCastor(tThresh.getPeriodLength());
            colors[i] = CastorUtils.createColorFromCastor(tThresh.getColor());
         }
         // Checked here so that a non-ascending set is logged and returns null instead of reaching
         // the TimeThresholds constructor, which rejects it with an exception.
         if (LongArrayUtils.isAscending(periodLengths, 0, periodLengths.length))
            timeThresh = new TimeThresholds(periodLengths, colors);
         else
            log.error(configFile.getUrl() + " :   lastImportTimeThreshold - periodLength's should be ascending !");
      } catch (ValidationException e) {
         log.error(configFile.getUrl() + " :\n" + e.getMessage());
      }
      return timeThresh;
   }

   private char getMnemonic(String buffer)
   {
      // Uses the first character after trimming, so "  Import" gives 'I'; null or blank input
      // gives the sentinel.
      char mnemonic = no_mnemonic;
      if (buffer != null) {
         String trimmedBuffer = buffer.trim();
         if (trimmedBuffer.length() > 0) {
            mnemonic = trimmedBuffer.charAt(0);
         }
      }
      return mnemonic;
   }
}
