/*
 * Holds the twelve settings of a KiwisWaterML as an immutable value that is created only through
 * the nested Builder. The builder's setters reject null for the five required object settings.
 * build then reports every required setting, including convertDatum, that was never set, before it
 * calls the private constructor. equals and hashCode cover all twelve fields, treat a null
 * optional field as equal only to null, and compare the float array by content. toBuilder starts a
 * builder pre-filled from an existing value, so a changed copy is made by calling some setters and
 * then build again.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.DelayComplexType;
import nl.ixvodex.util.io.auth.AuthProvider;

/**
 * The class is package-private, so code outside this package sees only the KiwisWaterML type and
 * its Builder.
 */
final class AutoValue_KiwisWaterML extends KiwisWaterML {

  private final SeamlessIntegrationFilter seamlessIntegrationFilter;

  private final String serverUrl;

  private final String idMap;

  private final String requestTemplate;

  private final String requestDateFormat;

  private final String requestResponseFormat;

  private final List<String> missingValueText;

  /**
   * Compared and hashed by content through Arrays.equals and Arrays.hashCode, so two values
   * holding different arrays with the same numbers are equal.
   */
  private final float[] missingValues;

  private final Set<DelayComplexType> timeDelays;

  private final String unitConversionsId;

  /**
   * Primitive here, so it always has a value; the Builder keeps it as a Boolean so that build can
   * tell whether it was ever set.
   */
  private final boolean convertDatum;

  private final AuthProvider auth2TokenProvider;

  private AutoValue_KiwisWaterML(
      SeamlessIntegrationFilter seamlessIntegrationFilter,
      String serverUrl,
      String idMap,
      String requestTemplate,
      String requestDateFormat,
      @Nullable String requestResponseFormat,
      @Nullable List<String> missingValueText,
      @Nullable float[] missingValues,
      @Nullable Set<DelayComplexType> timeDelays,
      @Nullable String unitConversionsId,
      boolean convertDatum,
      @Nullable AuthProvider auth2TokenProvider) {
    this.seamlessIntegrationFilter = seamlessIntegrationFilter;
    this.serverUrl = serverUrl;
    this.idMap = idMap;
    this.requestTemplate = requestTemplate;
    this.requestDateFormat = requestDateFormat;
    this.requestResponseFormat = requestResponseFormat;
    this.missingValueText = missingValueText;
    this.missingValues = missingValues;
    this.timeDelays = timeDelays;
    this.unitConversionsId = unitConversionsId;
    this.convertDatum = convertDatum;
    this.auth2TokenProvider = auth2TokenProvider;
  }

  @Override
  public SeamlessIntegrationFilter seamlessIntegrationFilter() {
    return seamlessIntegrationFilter;
  }

  @Override
  public String serverUrl() {
    return serverUrl;
  }

  @Override
  public String idMap() {
    return idMap;
  }

  @Override
  public String requestTemplate() {
    return requestTemplate;
  }

  @Override
  public String requestDateFormat() {
    return requestDateFormat;
  }

  @Nullable
  @Override
  public String requestResponseFormat() {
    return requestResponseFormat;
  }

  @Nullable
  @Override
  public List<String> missingValueText() {
    return missingValueText;
  }

  @Nullable
  @Override
  public float[] missingValues() {
    return missingValues;
  }

  @Nullable
  @Override
  public Set<DelayComplexType> timeDelays() {
    return timeDelays;
  }

  @Nullable
  @Override
  public String unitConversionsId() {
    return unitConversionsId;
  }

  @Override
  public boolean convertDatum() {
    return convertDatum;
  }

  @Nullable
  @Override
  public AuthProvider auth2TokenProvider() {
    return auth2TokenProvider;
  }

  @Override
  public String toString() {
    // Arrays.toString prints the numbers themselves, e.g. [-999.0, -9999.0], instead of the
    // array's identity, and prints a null array as null.
    return "KiwisWaterML{"
        + "seamlessIntegrationFilter=" + seamlessIntegrationFilter + ", "
        + "serverUrl=" + serverUrl + ", "
        + "idMap=" + idMap + ", "
        + "requestTemplate=" + requestTemplate + ", "
        + "requestDateFormat=" + requestDateFormat + ", "
        + "requestResponseFormat=" + requestResponseFormat + ", "
        + "missingValueText=" + missingValueText + ", "
        + "missingValues=" + Arrays.toString(missingValues) + ", "
        + "timeDelays=" + timeDelays + ", "
        + "unitConversionsId=" + unitConversionsId + ", "
        + "convertDatum=" + convertDatum + ", "
        + "auth2TokenProvider=" + auth2TokenProvider
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any KiwisWaterML, not only this class, and reads the other side through its
    // accessors, so another implementation holding the same values compares equal.
    if (o instanceof KiwisWaterML) {
      KiwisWaterML that = (KiwisWaterML) o;
      // The five required fields are compared with equals directly because build guarantees they
      // are non-null, while each optional field is null-checked first. For missingValues the other
      // object's field is read directly when it is this class, and through missingValues()
      // otherwise. Arrays.equals treats two null arrays as equal and a null array against a
      // non-null one as unequal.
      return this.seamlessIntegrationFilter.equals(that.seamlessIntegrationFilter())
          && this.serverUrl.equals(that.serverUrl())
          && this.idMap.equals(that.idMap())
          && this.requestTemplate.equals(that.requestTemplate())
          && this.requestDateFormat.equals(that.requestDateFormat())
          && (this.requestResponseFormat == null ? that.requestResponseFormat() == null : this.requestResponseFormat.equals(that.requestResponseFormat()))
          && (this.missingValueText == null ? that.missingValueText() == null : this.missingValueText.equals(that.missingValueText()))
          && Arrays.equals(this.missingValues, (that instanceof AutoValue_KiwisWaterML) ? ((AutoValue_KiwisWaterML) that).missingValues : that.missingValues())
          && (this.timeDelays == null ? that.timeDelays() == null : this.timeDelays.equals(that.timeDelays()))
          && (this.unitConversionsId == null ? that.unitConversionsId() == null : this.unitConversionsId.equals(that.unitConversionsId()))
          && this.convertDatum == that.convertDatum()
          && (this.auth2TokenProvider == null ? that.auth2TokenProvider() == null : this.auth2TokenProvider.equals(that.auth2TokenProvider()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in that
    // field's hash, so every field that equals compares feeds the result. A null optional field
    // adds 0, the array uses Arrays.hashCode to match Arrays.equals, and the boolean adds 1231 or
    // 1237, the values Boolean.hashCode uses. Overflow simply wraps in int arithmetic.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= seamlessIntegrationFilter.hashCode();
    h$ *= 1000003;
    h$ ^= serverUrl.hashCode();
    h$ *= 1000003;
    h$ ^= idMap.hashCode();
    h$ *= 1000003;
    h$ ^= requestTemplate.hashCode();
    h$ *= 1000003;
    h$ ^= requestDateFormat.hashCode();
    h$ *= 1000003;
    h$ ^= (requestResponseFormat == null) ? 0 : requestResponseFormat.hashCode();
    h$ *= 1000003;
    h$ ^= (missingValueText == null) ? 0 : missingValueText.hashCode();
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(missingValues);
    h$ *= 1000003;
    h$ ^= (timeDelays == null) ? 0 : timeDelays.hashCode();
    h$ *= 1000003;
    h$ ^= (unitConversionsId == null) ? 0 : unitConversionsId.hashCode();
    h$ *= 1000003;
    h$ ^= convertDatum ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (auth2TokenProvider == null) ? 0 : auth2TokenProvider.hashCode();
    return h$;
  }

  @Override
  public KiwisWaterML.Builder toBuilder() {
    // Passes this value to the copying Builder constructor, so every setting, required or
    // optional, starts out filled in.
    return new AutoValue_KiwisWaterML.Builder(this);
  }

  /**
   * Mutable: each setter stores its argument and returns this for chaining, and build can be
   * called again after further setters to produce another value.
   */
  static final class Builder extends KiwisWaterML.Builder {
    private SeamlessIntegrationFilter seamlessIntegrationFilter;
    private String serverUrl;
    private String idMap;
    private String requestTemplate;
    private String requestDateFormat;
    private String requestResponseFormat;
    private List<String> missingValueText;
    private float[] missingValues;
    private Set<DelayComplexType> timeDelays;
    private String unitConversionsId;
    /**
     * Boxed so that null means never set; build lists it as missing in that case, even though the
     * built value stores a primitive.
     */
    private Boolean convertDatum;
    private AuthProvider auth2TokenProvider;
    /**
     * Starts with every field null, so build fails until all required settings are supplied.
     */
    Builder() {
    }
    /**
     * Copies all twelve settings through the source's accessors, boxing convertDatum, so a builder
     * made from an existing value passes build's checks without further calls. The array, list and
     * set are kept as the same objects the source returns.
     */
    private Builder(KiwisWaterML source) {
      this.seamlessIntegrationFilter = source.seamlessIntegrationFilter();
      this.serverUrl = source.serverUrl();
      this.idMap = source.idMap();
      this.requestTemplate = source.requestTemplate();
      this.requestDateFormat = source.requestDateFormat();
      this.requestResponseFormat = source.requestResponseFormat();
      this.missingValueText = source.missingValueText();
      this.missingValues = source.missingValues();
      this.timeDelays = source.timeDelays();
      this.unitConversionsId = source.unitConversionsId();
      this.convertDatum = source.convertDatum();
      this.auth2TokenProvider = source.auth2TokenProvider();
    }
    @Override
    KiwisWaterML.Builder setSeamlessIntegrationFilter(SeamlessIntegrationFilter seamlessIntegrationFilter) {
      // Required settings fail fast here with a NullPointerException naming the property, rather
      // than later in build.
      if (seamlessIntegrationFilter == null) {
        throw new NullPointerException("Null seamlessIntegrationFilter");
      }
      this.seamlessIntegrationFilter = seamlessIntegrationFilter;
      return this;
    }
    @Override
    KiwisWaterML.Builder setServerUrl(String serverUrl) {
      if (serverUrl == null) {
        throw new NullPointerException("Null serverUrl");
      }
      this.serverUrl = serverUrl;
      return this;
    }
    @Override
    KiwisWaterML.Builder setIdMap(String idMap) {
      if (idMap == null) {
        throw new NullPointerException("Null idMap");
      }
      this.idMap = idMap;
      return this;
    }
    @Override
    KiwisWaterML.Builder setRequestTemplate(String requestTemplate) {
      if (requestTemplate == null) {
        throw new NullPointerException("Null requestTemplate");
      }
      this.requestTemplate = requestTemplate;
      return this;
    }
    @Override
    KiwisWaterML.Builder setRequestDateFormat(String requestDateFormat) {
      if (requestDateFormat == null) {
        throw new NullPointerException("Null requestDateFormat");
      }
      this.requestDateFormat = requestDateFormat;
      return this;
    }
    @Override
    KiwisWaterML.Builder setRequestResponseFormat(String requestResponseFormat) {
      // Optional settings take null without a check, and the built value then returns that null.
      this.requestResponseFormat = requestResponseFormat;
      return this;
    }
    @Override
    KiwisWaterML.Builder setMissingValueText(List<String> missingValueText) {
      this.missingValueText = missingValueText;
      return this;
    }
    @Override
    KiwisWaterML.Builder setMissingValues(float[] missingValues) {
      this.missingValues = missingValues;
      return this;
    }
    @Override
    KiwisWaterML.Builder setTimeDelays(Set<DelayComplexType> timeDelays) {
      this.timeDelays = timeDelays;
      return this;
    }
    @Override
    KiwisWaterML.Builder setUnitConversionsId(String unitConversionsId) {
      this.unitConversionsId = unitConversionsId;
      return this;
    }
    @Override
    KiwisWaterML.Builder setConvertDatum(boolean convertDatum) {
      // Boxing the primitive argument marks the setting as present for build.
      this.convertDatum = convertDatum;
      return this;
    }
    @Override
    KiwisWaterML.Builder setAuth2TokenProvider(@Nullable AuthProvider auth2TokenProvider) {
      this.auth2TokenProvider = auth2TokenProvider;
      return this;
    }
    @Override
    KiwisWaterML build() {
      // Collects the name of each unset required property, each with a leading space, so that all
      // gaps are reported in one exception. For example, with serverUrl and convertDatum unset the
      // message reads "Missing required properties: serverUrl convertDatum".
      String missing = "";
      if (this.seamlessIntegrationFilter == null) {
        missing += " seamlessIntegrationFilter";
      }
      if (this.serverUrl == null) {
        missing += " serverUrl";
      }
      if (this.idMap == null) {
        missing += " idMap";
      }
      if (this.requestTemplate == null) {
        missing += " requestTemplate";
      }
      if (this.requestDateFormat == null) {
        missing += " requestDateFormat";
      }
      if (this.convertDatum == null) {
        missing += " convertDatum";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // convertDatum is unboxed when it is passed to the constructor; the check above ensures it
      // is non-null at this point.
      return new AutoValue_KiwisWaterML(
          this.seamlessIntegrationFilter,
          this.serverUrl,
          this.idMap,
          this.requestTemplate,
          this.requestDateFormat,
          this.requestResponseFormat,
          this.missingValueText,
          this.missingValues,
          this.timeDelays,
          this.unitConversionsId,
          this.convertDatum,
          this.auth2TokenProvider);
    }
  }

}
