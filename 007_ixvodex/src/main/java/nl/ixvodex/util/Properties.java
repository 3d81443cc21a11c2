/*
 * Holds a fixed set of named configuration values as two parallel arrays, keys and values, and
 * reads them by index or by key through typed getters that demand the value's exact runtime class.
 * Key lookup goes through indexOf, which scans the keys directly for up to 32 entries and
 * otherwise uses a key-to-index map cached under the instance's identity key. A copy made by
 * withQueriedConsumer shares both arrays and reports each index it reads, so a caller can collect
 * bit flags and pass them to logWarningAboutNonQueriedProperties. NONE is the shared empty
 * instance, which the copy, equality and memory methods treat specially.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.IntConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Properties implements MemorySizeProvider, IdentityKeyProvider {
  public static final Clasz<Properties> clasz = Clasz.get(Properties.class);

  private static final Logger log = LogManager.getLogger();
  /**
   * Shared empty instance; equals treats it as unequal to every object but itself, and
   * withQueriedConsumer and createDeepCopy return it unchanged.
   */
  public static final Properties NONE = new Properties();
  /**
   * Key-to-index maps shared by all instances and looked up by identity key, so two instances
   * sharing one keys array still get separate entries.
   */
  private static final IdentityCache<IntValueMap<String>> INDICES_CACHE = new IdentityCache<>();

  // ================ Fields of the class.

  /** Property keys. */
  private String[] keys;
  /** Values of the properties. One to one correspondence to the keys array. */
  private final Object[] values;
  /** Set during constructions and used for error messages. */
  private final String virtualFileName;

  /**
   * Receives the index of every value read through get(int, Class); null except in instances made
   * by withQueriedConsumer.
   */
  private final IntConsumer queriedConsumer;
  /**
   * Drawn once per object, so every constructor call, including the one in withQueriedConsumer,
   * gets a fresh key and so its own INDICES_CACHE entry.
   */
  private final long identityKey = IdentityKey.next();

  // ================ The class constructors and maker functions (minimal)
  private Properties() {
    keys = Clasz.strings.emptyArray();
    values = Clasz.objects.emptyArray();
    virtualFileName = "none";
    queriedConsumer = null;
  }

  private Properties(String[] keys, Object[] values, String virtualFileName, IntConsumer queriedConsumer) {
    this.keys = keys;
    this.values = values;
    this.virtualFileName = virtualFileName;
    this.queriedConsumer = queriedConsumer;
  }

  /**
   * Copies only the first builder.size entries, dropping the builder's spare capacity; the
   * assertion allows an empty result only when a file name was set.
   */
  private Properties(Properties.Builder builder) {
    assert builder.size > 0 || builder.virtualFileName != null;
    keys = Clasz.strings.copyOfArrayRange(builder.keys, 0, builder.size);
    values = Clasz.objects.copyOfArrayRange(builder.values, 0, builder.size);
    virtualFileName = builder.virtualFileName;
    queriedConsumer = null;
  }

  /**
   * The new instance shares the keys and values arrays with this one rather than copying them, so
   * a later deduplicateStrings on either changes both.
   */
  public Properties withQueriedConsumer(IntConsumer queriedConsumer) {
    if (this == NONE) return NONE;
    return new Properties(keys, values, virtualFileName, queriedConsumer);
  }

  // ================ Basic context: Constants, context access functions and utilities
  public int size() {
    return values.length;
  }

  @Override
  public boolean isEmpty() {
    return values.length == 0;
  }

  // ================ The business part of the class: Basic access functions and utilities
  public String getKey(final int index) {
    return keys[index];
  }

  /**
   * Matches the exact runtime class, so a subclass of Date, for instance, falls through to the
   * IllegalArgumentException.
   */
  public PropertyType getType(final int index) {
    Object o = values[index];
    assert o != null;
    Class<?> type = o.getClass();
    if (type == String.class) return PropertyType.STRING;
    else if (type == Integer.class) return PropertyType.INT;
    else if (type == Float.class) return PropertyType.FLOAT;
    else if (type == Double.class) return PropertyType.DOUBLE;
    else if (type == Boolean.class) return PropertyType.BOOLEAN;
    else if (type == Date.class) return PropertyType.DATE_TIME;
    else throw new IllegalArgumentException();
  }

  /**
   * Index getters throw IllegalStateException on a type mismatch; key getters without a default
   * throw IllegalArgumentException naming the file when the key is absent, and those with a
   * default return it only for an absent key, not for a type mismatch.
   */
  public String getString(final int index) { return get(index, String.class); }
  public String getString(final String key) { return getRequired(key, String.class); }
  public String getString(final String key, final String defaultValue) {
    String value = get(key, String.class);
    return value == null ? defaultValue : value;
  }

  public int getInt(final int index) { return get(index, Integer.class); }
  public int getInt(final String key) { return getRequired(key, Integer.class); }
  @SuppressWarnings("boxing")
  public int getInt(final String key, int defaultValue) {
    Integer value = get(key, Integer.class);
    return value == null ? defaultValue : value;
  }

  public float getFloat(final int index) { return get(index, Float.class); }
  public float getFloat(final String key) { return getRequired(key, Float.class); }
  @SuppressWarnings("boxing")
  public float getFloat(final String key, float defaultValue) {
    Float value = get(key, Float.class);
    return value == null ? defaultValue : value;
  }

  public double getDouble(final int index) { return get(index, Double.class); }
  public double getDouble(final String key) { return getRequired(key, Double.class); }
  @SuppressWarnings("boxing")
  public double getDouble(final String key, double defaultValue) {
    Double value = get(key, Double.class);
    return value == null ? defaultValue : value;
  }

  public boolean getBool(final int index) { return get(index, Boolean.class); }
  public boolean getBool(final String key) { return getRequired(key, Boolean.class); }
  @SuppressWarnings("boxing")
  public boolean getBool(final String key, boolean defaultValue) {
    Boolean value = get(key, Boolean.class);
    return value == null ? defaultValue : value;
  }

  public long getDateTime(final int index) { return get(index, Date.class).getTime(); }
  public long getDateTime(final String key) { return getRequired(key, Date.class).getTime(); }
  public long getDateTime(final String key, long defaultValue) {
    Date date = get(key, Date.class);
    return date == null ? defaultValue : date.getTime();
  }

  private <T> T getRequired(final String key, Class<T> clasz) {
    T value = get(key, clasz);
    if (value != null) return value;
    throw new IllegalArgumentException("Required property " + key + " is missing in " + virtualFileName);
  }

  @SuppressWarnings("unchecked")
  private <T> T get(final int index, Class<T> clasz) {
    final Object value = values[index];
    // The consumer is told before the type check, so an index counts as queried even if the read
    // then fails.
    if (queriedConsumer != null)  queriedConsumer.accept(index);
    // Exact class comparison: an Integer read through getDouble throws instead of being converted.
    if (value.getClass() != clasz) {
      throw new IllegalStateException("Property " + keys[index] + " is of type " + value.getClass().getSimpleName() +
          " instead of " + clasz.getSimpleName() + " in the file " + virtualFileName);
    }
    return (T)value;
  }

  /**
   * Returns null only for an absent key; a present key holding another type still throws from the
   * index overload.
   */
  private <T> T get(final String key, Class<T> clasz) {
    int index = indexOf(key);
    return index == -1 ? null : get(index, clasz);
  }

  // ================ Optional business part of the class: Reflection access functions, special access functions (deprecated or defaults)
  @Override
  public long getIdentityKey() {
    return identityKey;
  }

  public int indexOf(final String key) {
    // Small key arrays are searched linearly, larger ones through a cached index map
    final String[] local_keys = keys;
    // Example: with 10 entries the keys are scanned on every call; with 40 the map is built once
    // by computeIndices on the first lookup and then reused through identityKey.
    if (values.length <= 32) return StringArrayUtils.indexOf(local_keys, key);
    IntValueMap<String> indices = INDICES_CACHE.computeIfAbsent(identityKey, Properties::computeIndices, this,
        IntValueMap::getShallowMemUsage);
    return indices.get(key, -1);
  }

  private IntValueMap<String> computeIndices() {
    String[] local_keys = keys;
    IntValueMap<String> indices = new IntValueMap<>();
    for (int i=0; i<local_keys.length; i++) indices.put(local_keys[i], i, -1);
    return indices;
  }

  /** @return true if a warning about keys that were never queried was logged. */
  public boolean logWarningAboutNonQueriedProperties(long[] queriedFlags) {
    // Bit i of queriedFlags stands for key i. Example: keys a, b, c with bits 0 and 2 set log one
    // warning listing b and return true; with all three set nothing is logged and false is
    // returned.
    if (this == NONE) return false;
    List<String> keys = null;
    for (int i=0; i<this.keys.length; i++) {
      if (!BinaryUtils.isBitSet(queriedFlags, i)) {
        if (keys == null) keys = new ArrayList<>();
        keys.add(this.keys[i]);
      }
    }
    if (keys == null) return false;
    log.warn("Config.Warn. Unrecognized property keys used:" + TextUtils.join(keys, ',', '\0') + "\n" + virtualFileName);
    return true;
  }


  // ================ Basic class methods
  @Override
  public String toString() {
    if (this == NONE) return "none";
    String[] strings = new String[this.keys.length];
    for (int i=0; i<this.keys.length; i++) strings[i] = this.keys[i]+"="+this.values[i];
    return TextUtils.join(strings, ' ');
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (this == NONE || other == NONE) return false;
    if (getClass() != other.getClass()) return false;
    return equals((Properties)other);
  }

  public boolean equals(Properties other) {
    if (this == other) return true;
    if (other == null) return false;
    if (this == NONE || other == NONE) return false;
    // Instances with the same entries but different file names are unequal, in line with hashCode,
    // which also mixes in the file name.
    if (!TextUtils.equals(virtualFileName, other.virtualFileName)) return false;
    if (!StringArrayUtils.equals(keys, other.keys)) return false;
    return Arrays.equals(values, other.values);
  }

  @Override
  public int hashCode() {
    return ((31 * Arrays.hashCode(keys)) + Arrays.hashCode(values)) * 31
        + (virtualFileName == null ? 0 : virtualFileName.hashCode());
  }

  @Override
  public long getMemorySize() {
    if (this == NONE) return 0;
    return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(keys) + MemorySizeUtils.sizeOf(values)
        + MemorySizeUtils.sizeOf(virtualFileName);
  }

  /**
   * Unlike getMemorySize, leaves out the keys array and String values, counting only the values
   * array itself, each non-String value and the file name.
   */
  public long getShallowMemorySize() {
    long sizeInBytes = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(values);
    for (Object value : values) {
      if (value != null && value.getClass() != String.class) sizeInBytes += MemorySizeUtils.sizeOf(value);
    }
    return sizeInBytes + MemorySizeUtils.sizeOf(virtualFileName);
  }

  public static boolean equals(Properties props1, Properties props2) {
    if (props1 == props2) return true;
    if (props1 == null || props2 == null) return false;
    return props1.equals(props2);
  }

  // ================ The implementations of the contextual interfaces
  /** Deduplicates the keys and string values with the strings in the given list.*/
  public void deduplicateStrings(UniqueList<String> uniqueKeys) {
    // Rewrites the existing arrays in place; instances linked through withQueriedConsumer share
    // these arrays and see the same replacements.
    for (int i=0; i<values.length; i++) {
      keys[i] = uniqueKeys.intern(keys[i]);
      Object value = values[i];
      if (value != null && value.getClass() == String.class) values[i] = uniqueKeys.intern((String)value);
    }
  }

  public int deduplicateKeyList(UniqueList<StringArrayWrapper> uniqueKeyLists) {
    // Swaps in the list's stored array for this key sequence and returns its position in
    // uniqueKeyLists.
    int index = uniqueKeyLists.internIndexOf(new StringArrayWrapper(keys));
    keys = uniqueKeyLists.get(index).getArray();
    return index;
  }

  public boolean containsAll(Properties other) {
    // Scans keys linearly instead of using indexOf, and requires every key of other to exist here
    // with an equal value; extra keys here are allowed.
    String[] ks = other.keys;
    for (int i=0; i<ks.length; i++) {
      String key = ks[i];
      int thisIndex = StringArrayUtils.indexOf(keys, key);
      if (thisIndex == -1) return false;
      if (!values[thisIndex].equals(other.values[i])) return false;
    }
    return true;
  }

  public String getVirtualFileName() {
    return virtualFileName;
  }

  // ================ The routines to process and maintain the class: Creation

  public Builder toBuilder() {
    // Unlike createDeepCopy, the builder receives the entries but not the virtual file name.
    Builder builder = new Builder();
    builder.addAll(this);
    return builder;
  }

  public Properties createDeepCopy() {
    if (this == NONE) return NONE;
    return new Builder().addAll(this).setVirtualFileName(virtualFileName).build();
  }
}
