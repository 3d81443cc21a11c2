/*
 * Holds one modifier descriptor's seven values (start, end and valid time, name, priority,
 * user-defined properties and an activation flag) as an immutable object, with value-based
 * equality, hashing and a readable toString. The nested Builder collects the values one setter at
 * a time and build() checks that all of them were supplied before calling the private constructor.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import nl.ixvodex.util.Properties;

final class AutoValue_ModifierDescriptorValues extends ModifierDescriptorValues {

  private final long startTime;

  private final long endTime;

  private final long validTime;

  private final String name;

  private final int userDefinedPriority;

  private final Properties userDefinedProperties;

  private final boolean activateModifier;

  /**
   * Private, so the only route to an instance is Builder.build(), which has already rejected any
   * unset value; name and userDefinedProperties are therefore never null here, and equals and
   * hashCode rely on that.
   */
  private AutoValue_ModifierDescriptorValues(
      long startTime,
      long endTime,
      long validTime,
      String name,
      int userDefinedPriority,
      Properties userDefinedProperties,
      boolean activateModifier) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.validTime = validTime;
    this.name = name;
    this.userDefinedPriority = userDefinedPriority;
    this.userDefinedProperties = userDefinedProperties;
    this.activateModifier = activateModifier;
  }

  @Override
  long startTime() {
    return startTime;
  }

  @Override
  long endTime() {
    return endTime;
  }

  @Override
  long validTime() {
    return validTime;
  }

  @Override
  String name() {
    return name;
  }

  @Override
  int userDefinedPriority() {
    return userDefinedPriority;
  }

  @Override
  Properties userDefinedProperties() {
    return userDefinedProperties;
  }

  @Override
  boolean activateModifier() {
    return activateModifier;
  }

  @Override
  public String toString() {
    return "ModifierDescriptorValues{"
        + "startTime=" + startTime + ", "
        + "endTime=" + endTime + ", "
        + "validTime=" + validTime + ", "
        + "name=" + name + ", "
        + "userDefinedPriority=" + userDefinedPriority + ", "
        + "userDefinedProperties=" + userDefinedProperties + ", "
        + "activateModifier=" + activateModifier
        + "}";
  }

  /**
   * Accepts any ModifierDescriptorValues, not just this class, and compares through the accessors,
   * so another subclass with the same seven values counts as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ModifierDescriptorValues) {
      ModifierDescriptorValues that = (ModifierDescriptorValues) o;
      return (this.startTime == that.startTime())
          && (this.endTime == that.endTime())
          && (this.validTime == that.validTime())
          && (this.name.equals(that.name()))
          && (this.userDefinedPriority == that.userDefinedPriority())
          && (this.userDefinedProperties.equals(that.userDefinedProperties()))
          && (this.activateModifier == that.activateModifier());
    }
    return false;
  }

  /**
   * Folds the fields in declaration order by multiplying the running hash and then XOR-ing the
   * next field in, so two objects whose values are the same but sit in different fields usually
   * hash differently.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Each long contributes the XOR of its high and low 32 bits, as Long.hashCode does. For
    // example, 0x100000001 XOR 0x1 gives 0x100000000, which casts to the int 0.
    h ^= (int) ((startTime >>> 32) ^ startTime);
    h *= 1000003;
    h ^= (int) ((endTime >>> 32) ^ endTime);
    h *= 1000003;
    h ^= (int) ((validTime >>> 32) ^ validTime);
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= userDefinedPriority;
    h *= 1000003;
    h ^= userDefinedProperties.hashCode();
    h *= 1000003;
    // Uses the same 1231/1237 values as Boolean.hashCode.
    h ^= activateModifier ? 1231 : 1237;
    return h;
  }

  /**
   * Each field is boxed so that null can mean "never set". A primitive field would default to 0 or
   * false, and build() could then not tell a missing value from a real one.
   */
  static final class Builder extends ModifierDescriptorValues.Builder {
    private Long startTime;
    private Long endTime;
    private Long validTime;
    private String name;
    private Integer userDefinedPriority;
    private Properties userDefinedProperties;
    private Boolean activateModifier;
    Builder() {
    }
    @Override
    public ModifierDescriptorValues.Builder setStartTime(long startTime) {
      this.startTime = startTime;
      return this;
    }
    @Override
    public ModifierDescriptorValues.Builder setEndTime(long endTime) {
      this.endTime = endTime;
      return this;
    }
    @Override
    public ModifierDescriptorValues.Builder setValidTime(long validTime) {
      this.validTime = validTime;
      return this;
    }
    /**
     * Rejects null at once, so the error shows up at the call that passed it rather than later in
     * build().
     */
    @Override
    public ModifierDescriptorValues.Builder setName(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public ModifierDescriptorValues.Builder setUserDefinedPriority(int userDefinedPriority) {
      this.userDefinedPriority = userDefinedPriority;
      return this;
    }
    @Override
    public ModifierDescriptorValues.Builder setUserDefinedProperties(Properties userDefinedProperties) {
      if (userDefinedProperties == null) {
        throw new NullPointerException("Null userDefinedProperties");
      }
      this.userDefinedProperties = userDefinedProperties;
      return this;
    }
    @Override
    public ModifierDescriptorValues.Builder setActivateModifier(boolean activateModifier) {
      this.activateModifier = activateModifier;
      return this;
    }
    /**
     * Collects every unset property before throwing, so one message lists them all. For example,
     * if only startTime and name were never set, the message is "Missing required properties:
     * startTime name".
     */
    @Override
    public ModifierDescriptorValues build() {
      String missing = "";
      if (this.startTime == null) {
        missing += " startTime";
      }
      if (this.endTime == null) {
        missing += " endTime";
      }
      if (this.validTime == null) {
        missing += " validTime";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.userDefinedPriority == null) {
        missing += " userDefinedPriority";
      }
      if (this.userDefinedProperties == null) {
        missing += " userDefinedProperties";
      }
      if (this.activateModifier == null) {
        missing += " activateModifier";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ModifierDescriptorValues(
          this.startTime,
          this.endTime,
          this.validTime,
          this.name,
          this.userDefinedPriority,
          this.userDefinedProperties,
          this.activateModifier);
    }
  }

}
