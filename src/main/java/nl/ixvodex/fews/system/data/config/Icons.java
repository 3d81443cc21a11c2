/*
 * Loads image icons by name from the icons config files, falling back to an optional directory on
 * disk. Decoded images are kept in an identity cache together with their memory size. contains
 * only checks whether an icon file can be found, while get also decodes and caches it. Both
 * methods append .gif to names that have no dot. Decoding failures are remembered per requesting
 * file and name, so later get calls for that pair return the default without reading again.
 */
package nl.ixvodex.fews.system.data.config;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Icons {
  private static final Logger log = LogManager.getLogger();
  /**
   * Keyed by the identity of the icon's config file; each entry is stored with its measured memory
   * size.
   */
  private final IdentityCache<BufferedImageIcon> cache = new IdentityCache<>();
  /**
   * Pairs of requesting file and icon name whose decoding threw IOException; entries are only ever
   * added.
   */
  private final Set<CompoundKey<ConfigFile, String>> failedIcons = new HashSet<>();
  private final ConfigFileSelection<Type.Icons> iconFiles;
  /**
   * Searched only when the icon config files have no entry for a name; null disables this
   * fallback.
   */
  @Nullable
  private final File obsoleteDir;

  public Icons(final ConfigFileSelection<Type.Icons> iconFiles, @Nullable final File obsoleteDir) {
    Arguments.require.notNull(iconFiles);
    this.iconFiles = iconFiles;
    this.obsoleteDir = obsoleteDir;
  }

  /**
   * For example, contains("warning") looks for warning.gif, while contains("warning.png") is used
   * as given. It does not consult failedIcons, so it can return true for an icon that get could
   * not decode.
   */
  public boolean contains(String name) {
    Arguments.require.notNull(name);
    if (name.indexOf('.') == -1)
      name += ".gif";
    if (iconFiles.get(name) != null)
      return true;
    if (obsoleteDir == null)
      return false;
    return new File(obsoleteDir, name).exists();
  }

  @Nullable
  public BufferedImageIcon get(String name, @Nullable BufferedImageIcon defaultValue, final ConfigFile from) {
    Arguments.require.notNull(name);

    if (name.indexOf('.') == -1)
      name += ".gif";

    // Check icons config file.
    ConfigFile iconFile = iconFiles.get(name);
    
    // Check obsolete icons directory in config dir.
    if (iconFile == null && obsoleteDir != null) {
      final File file = new File(obsoleteDir, name);
      if (file.exists())
        iconFile = new ConfigFile(file, ConfigType.ICON);
    }
    // Checked after the file lookup but before the missing-file branch, so a pair that failed
    // earlier returns the default without logging again.
    if (failedIcons.contains(new CompoundKey<ConfigFile, String>(from, name)))
      return defaultValue;
    if (iconFile == null) {
      // A none-valued from suppresses the missing-icon error, but the default is still returned.
      if (!from.isNone())
        log.error("Config.Error: Can't find icon file %s%n%s", name, from);
      return defaultValue;
    }

    // Check cache
    final BufferedImageIcon fromCache = cache.get(iconFile.getIdentity());
    if (fromCache != null)
      return fromCache;

    // Create icon.
    try (FastBufferedInputStream is = iconFile.createInputStream()) {
      final BufferedImageIcon icon = IconUtils.createIcon(is);
      // The value returned by cache.cache is handed back, and the icon's size is measured through
      // its MemorySizeProvider view.
      return cache.cache(iconFile.getIdentity(), icon, MemorySizeUtils.sizeOf((nl.ixvodex.util.MemorySizeProvider) icon));
    } catch (final IOException e) {
      log.error("%s%n%s", e, from);
      // Only IOException is recorded here; any other exception from decoding propagates to the
      // caller and is not remembered.
      failedIcons.add(new CompoundKey<ConfigFile, String>(from, name));
    }

    return defaultValue;
  }

}
