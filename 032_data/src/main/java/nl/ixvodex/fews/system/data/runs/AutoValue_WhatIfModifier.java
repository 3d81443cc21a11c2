/*
 * Holds an immutable modifier record made of an int id, a required system activity descriptor
 * string and an optional modifier type. Instances are made only through the nested Builder, whose
 * build() checks that both required values were set before calling the private constructor. equals
 * and hashCode use all three fields, and a null type matches only another null type.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

final class AutoValue_WhatIfModifier extends WhatIfModifier {

  private final int modifierId;

  private final String systemActivityDescriptor;

  private final String modifierType;

  /**
   * Only Builder.build() calls this, after its required-property check, so
   * systemActivityDescriptor is non-null here while modifierType may still be null.
   */
  private AutoValue_WhatIfModifier(
      int modifierId,
      String systemActivityDescriptor,
      @Nullable String modifierType) {
    this.modifierId = modifierId;
    this.systemActivityDescriptor = systemActivityDescriptor;
    this.modifierType = modifierType;
  }

  @Override
  public int getModifierId() {
    return modifierId;
  }

  @Override
  public String getSystemActivityDescriptor() {
    return systemActivityDescriptor;
  }

  @Nullable
  @Override
  public String getModifierType() {
    return modifierType;
  }

  @Override
  public String toString() {
    return "WhatIfModifier{"
        + "modifierId=" + modifierId + ", "
        + "systemActivityDescriptor=" + systemActivityDescriptor + ", "
        + "modifierType=" + modifierType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The other object is read through its getters, so any WhatIfModifier with the same three
    // values counts as equal, not only instances of this class.
    if (o instanceof WhatIfModifier) {
      WhatIfModifier that = (WhatIfModifier) o;
      return (this.modifierId == that.getModifierId())
          && (this.systemActivityDescriptor.equals(that.getSystemActivityDescriptor()))
          && ((this.modifierType == null) ? (that.getModifierType() == null) : this.modifierType.equals(that.getModifierType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running value and then XOR-ing the field's hash.
    // A null modifierType adds 0, which keeps hashCode consistent with equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= modifierId;
    h$ *= 1000003;
    h$ ^= systemActivityDescriptor.hashCode();
    h$ *= 1000003;
    h$ ^= (modifierType == null) ? 0 : modifierType.hashCode();
    return h$;
  }

  static final class Builder extends WhatIfModifier.Builder {
    /**
     * This is a boxed Integer so that build() can tell a property that was never set (null) from
     * one explicitly set to 0.
     */
    private Integer modifierId;
    private String systemActivityDescriptor;
    private String modifierType;
    @Override
    public WhatIfModifier.Builder setModifierId(int modifierId) {
      this.modifierId = modifierId;
      return this;
    }
    @Override
    public WhatIfModifier.Builder setSystemActivityDescriptor(String systemActivityDescriptor) {
      // Null is rejected here, so the error points at the setter call rather than appearing later
      // in build().
      if (systemActivityDescriptor == null) {
        throw new NullPointerException("Null systemActivityDescriptor");
      }
      this.systemActivityDescriptor = systemActivityDescriptor;
      return this;
    }
    @Override
    public WhatIfModifier.Builder setModifierType(String modifierType) {
      this.modifierType = modifierType;
      return this;
    }
    @Override
    public WhatIfModifier build() {
      // Missing property names are collected, each with a leading space, so a single exception
      // lists all of them, for example "Missing required properties: modifierId
      // systemActivityDescriptor".
      String missing = "";
      if (modifierId == null) {
        missing += " modifierId";
      }
      if (systemActivityDescriptor == null) {
        missing += " systemActivityDescriptor";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing modifierId cannot fail here because the null check above has already thrown if it
      // was unset.
      return new AutoValue_WhatIfModifier(
          this.modifierId,
          this.systemActivityDescriptor,
          this.modifierType);
    }
  }

}
