/*
 * Holds one named color scheme: a fixed set of predefined colors, one per
 * PredefinedColorKeyComplexType field of PredefinedColorKeysComplexType, plus any number of custom
 * colors keyed by name. The static block scans those fields once, giving each a slot index, an
 * upper-case key name and a field offset. The constructor reads each field by its offset into the
 * same slot, and getPredefinedColorColor turns a key name back into that slot. create loads every
 * scheme from the color-schemes system file; a missing file or any failure yields an empty list.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ColorSchemeComplexType;
import nl.ixvodex.fews.castor.ColorSchemesComplexType;
import nl.ixvodex.fews.castor.CustomColorKeyComplexType;
import nl.ixvodex.fews.castor.CustomColorKeysComplexType;
import nl.ixvodex.fews.castor.PredefinedColorKeyComplexType;
import nl.ixvodex.fews.castor.PredefinedColorKeysComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntValueMap;
import nl.ixvodex.util.ReflectionUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class ColorScheme {

   public static final Clasz<ColorScheme> clasz = Clasz.get(ColorScheme.class);
   private static final Logger log = LogManager.getLogger();
   private static final String[] FIELD_COLOR_NAMES;
   private static final long[] FIELD_OFFSETS;
   private static final IntValueMap<String> INDICES;

   private final String name;
   /**
    * One slot per predefined field, in the order of FIELD_OFFSETS; a slot stays null when the
    * configuration leaves that key empty or its color could not be built.
    */
   private final Color[] predefinedColorMap = new Color[FIELD_COLOR_NAMES.length];
   private final Map<String, Color> customColorMap = new HashMap<>();

   static {
      // only the predefined color fields, all of type PredefinedColorKeyComplexType
      final Field[] colorFields = Clasz.fields.newArrayFromWhere(PredefinedColorKeysComplexType.class.getDeclaredFields(), f -> f.getType() == PredefinedColorKeyComplexType.class);
      // color key names: field name without its one-character prefix, camel case turned into upper case with underscores
      FIELD_COLOR_NAMES = Clasz.strings.newArrayFromMapped(colorFields, f -> TextUtils.fromCamelCaseToUpperCaseWithUnderScores(f.getName().substring(1)));
      // field offsets for reading the predefined colors by reflection
      FIELD_OFFSETS = Clasz.longs.newArrayFromMapped(colorFields, ReflectionUtils::getFieldOffset);
      // Maps each key name to its slot, the same index used in FIELD_OFFSETS and
      // predefinedColorMap.
      INDICES = new IntValueMap<>();
      for (int i = 0; i < FIELD_COLOR_NAMES.length; i++) {
         INDICES.put(FIELD_COLOR_NAMES[i], i, -1);
      }
   }

   public ColorScheme(PredefinedColorKeysComplexType predefinedKeys, @Nullable CustomColorKeysComplexType customKeys, String name, final ConfigFile file) {
      this.name = name;

      // custom colors keys
      if (customKeys != null) {
         // Each custom key is converted on its own: a color that fails to convert, or a key that
         // CollectionUtils.extend reports as a duplicate, is logged, and the remaining keys are
         // still read.
         for (CustomColorKeyComplexType customColorKey : customKeys.getKey()) {
            String key = customColorKey.getKey();
            try {
               Color color = CastorUtils.createColorFromCastor(customColorKey.getColor(), file);
               CollectionUtils.extend(customColorMap, key, color);
            } catch (DuplicateException e) {
               log.error("Config.Error: Duplicate custom color name {}", key);
            } catch (Exception e) {
               log.error(e);
            }
         }
      }

      for (int i = 0; i < FIELD_OFFSETS.length; i++) {
         // Reads the i-th predefined field directly by its offset; a null entry, or an entry
         // without a color, leaves slot i null.
         PredefinedColorKeyComplexType predefinedColorKeyComplexType = (PredefinedColorKeyComplexType) ReflectionUtils.get(predefinedKeys, FIELD_OFFSETS[i]);
         if (predefinedColorKeyComplexType == null || predefinedColorKeyComplexType.getColor() == null) {
            continue; // no color defined here
         }
         try {
            Color color = CastorUtils.createColorFromCastor(predefinedColorKeyComplexType.getColor(), file);
            predefinedColorMap[i] = color;
         } catch (Exception e) {
            log.error(e.getMessage());
         }
      }
   }

   @Nullable
   public Color getPredefinedColorColor(String key) {
      // An unknown name gives -1 and so null, and a known name whose color is not configured also
      // gives null, so callers cannot tell the two cases apart.
      int index = INDICES.get(key, -1);
      if (index == -1) {
         return null;
      }
      return predefinedColorMap[index];
   }

   @Nullable
   public Color getCustomColor(String key) {
      return customColorMap.get(key);
   }

   public Set<String> getCustomColorKeyList() {
      // Returns the map's key-set view, not a copy.
      return customColorMap.keySet();
   }

   public String getId() {
      return name;
   }

   public static List<ColorScheme> create(final ConfigFileSelection<Type.Systems> systems) {
      final ConfigFile file = systems.get(SystemConfigType.COLOR_SCHEMES);
      if (file == null) return Collections.emptyList();
      try {
         final ColorSchemesComplexType colorSchemesComplexType = file.unmarshal(ColorSchemesComplexType.class);
         // Each scheme element is converted by DataStoreCastorUtils.createFromCastor; a single
         // exception, in unmarshalling or in any conversion, drops all schemes and returns an
         // empty list.
         return Arrays.asList(clasz.newArrayFromMapped(colorSchemesComplexType.getScheme(), colorScheme -> DataStoreCastorUtils.createFromCastor(colorScheme, file)));
      } catch (Exception e) {
         log.error(e);
         return Collections.emptyList();
      }
   }
}
