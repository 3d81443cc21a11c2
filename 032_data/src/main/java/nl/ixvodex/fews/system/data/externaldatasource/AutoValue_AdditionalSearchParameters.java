/*
 * Immutable implementation of AdditionalSearchParameters together with its Builder. The builder
 * collects each property, build() checks the three required ones and passes all five to the
 * private constructor, and the value returns them from its getters. Its equals, hashCode and
 * toString are all based on those five properties. The collections are stored as the references
 * handed in, not copied, so later changes to those collections show through the value.
 */
package nl.ixvodex.fews.system.data.externaldatasource;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;

final class AutoValue_AdditionalSearchParameters extends AdditionalSearchParameters {

  private final String whatIfTemplateId;

  private final List<String> excludedFieldList;

  private final Map<String, String> dataSearchParameters;

  private final Set<String> sourceIds;

  private final Set<OpenArchiveMetaDataWrapper.MetaDataType> dataSubTypes;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that the three
   * non-nullable collections are set.
   */
  private AutoValue_AdditionalSearchParameters(
      @Nullable String whatIfTemplateId,
      @Nullable List<String> excludedFieldList,
      Map<String, String> dataSearchParameters,
      Set<String> sourceIds,
      Set<OpenArchiveMetaDataWrapper.MetaDataType> dataSubTypes) {
    this.whatIfTemplateId = whatIfTemplateId;
    this.excludedFieldList = excludedFieldList;
    this.dataSearchParameters = dataSearchParameters;
    this.sourceIds = sourceIds;
    this.dataSubTypes = dataSubTypes;
  }

  @Nullable
  @Override
  public String getWhatIfTemplateId() {
    return whatIfTemplateId;
  }

  @Nullable
  @Override
  protected List<String> getExcludedFieldList() {
    return excludedFieldList;
  }

  @Override
  public Map<String, String> getDataSearchParameters() {
    return dataSearchParameters;
  }

  @Override
  public Set<String> getSourceIds() {
    return sourceIds;
  }

  @Override
  public Set<OpenArchiveMetaDataWrapper.MetaDataType> getDataSubTypes() {
    return dataSubTypes;
  }

  @Override
  public String toString() {
    return "AdditionalSearchParameters{"
        + "whatIfTemplateId=" + whatIfTemplateId + ", "
        + "excludedFieldList=" + excludedFieldList + ", "
        + "dataSearchParameters=" + dataSearchParameters + ", "
        + "sourceIds=" + sourceIds + ", "
        + "dataSubTypes=" + dataSubTypes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AdditionalSearchParameters) {
      AdditionalSearchParameters that = (AdditionalSearchParameters) o;
      // The two nullable fields are compared null-safely, while the three collections are never
      // null here and are compared with their own equals; the other side is read through its
      // getters, so any AdditionalSearchParameters implementation can match.
      return ((this.whatIfTemplateId == null) ? (that.getWhatIfTemplateId() == null) : this.whatIfTemplateId.equals(that.getWhatIfTemplateId()))
           && ((this.excludedFieldList == null) ? (that.getExcludedFieldList() == null) : this.excludedFieldList.equals(that.getExcludedFieldList()))
           && this.dataSearchParameters.equals(that.getDataSearchParameters())
           && this.sourceIds.equals(that.getSourceIds())
           && this.dataSubTypes.equals(that.getDataSubTypes());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For each of the five fields in declaration order, h$ is multiplied by 1000003 and the
    // field's hash is XORed in, with null counted as 0; for example, a null template id leaves h$
    // at 1000003 after the first step, and int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (whatIfTemplateId == null) ? 0 : whatIfTemplateId.hashCode();
    h$ *= 1000003;
    h$ ^= (excludedFieldList == null) ? 0 : excludedFieldList.hashCode();
    h$ *= 1000003;
    h$ ^= dataSearchParameters.hashCode();
    h$ *= 1000003;
    h$ ^= sourceIds.hashCode();
    h$ *= 1000003;
    h$ ^= dataSubTypes.hashCode();
    return h$;
  }

  static final class Builder extends AdditionalSearchParameters.Builder {
    /**
     * All fields stay null until set; only the three collection properties are checked at build
     * time.
     */
    private String whatIfTemplateId;
    private List<String> excludedFieldList;
    private Map<String, String> dataSearchParameters;
    private Set<String> sourceIds;
    private Set<OpenArchiveMetaDataWrapper.MetaDataType> dataSubTypes;
    @Override
    public AdditionalSearchParameters.Builder whatIfTemplateId(String whatIfTemplateId) {
      this.whatIfTemplateId = whatIfTemplateId;
      return this;
    }
    @Override
    public AdditionalSearchParameters.Builder excludedFieldList(List<String> excludedFieldList) {
      this.excludedFieldList = excludedFieldList;
      return this;
    }
    @Nullable
    @Override
    protected List<String> getExcludedFieldList() {
      return excludedFieldList;
    }
    @Override
    public AdditionalSearchParameters.Builder dataSearchParameters(Map<String, String> dataSearchParameters) {
      // Required properties reject null when they are set, so a missing value can only come from
      // never calling the setter.
      if (dataSearchParameters == null) {
        throw new NullPointerException("Null dataSearchParameters");
      }
      this.dataSearchParameters = dataSearchParameters;
      return this;
    }
    @Override
    protected Map<String, String> getDataSearchParameters() {
      // Read by the base builder's singular adders; it throws if the property was never set, which
      // builder() avoids by presetting an empty map, and the two getters below follow the same
      // rule.
      if (dataSearchParameters == null) {
        throw new IllegalStateException("Property \"dataSearchParameters\" has not been set");
      }
      return dataSearchParameters;
    }
    @Override
    public AdditionalSearchParameters.Builder sourceIds(Set<String> sourceIds) {
      if (sourceIds == null) {
        throw new NullPointerException("Null sourceIds");
      }
      this.sourceIds = sourceIds;
      return this;
    }
    @Override
    protected Set<String> getSourceIds() {
      if (sourceIds == null) {
        throw new IllegalStateException("Property \"sourceIds\" has not been set");
      }
      return sourceIds;
    }
    @Override
    public AdditionalSearchParameters.Builder dataSubTypes(Set<OpenArchiveMetaDataWrapper.MetaDataType> dataSubTypes) {
      if (dataSubTypes == null) {
        throw new NullPointerException("Null dataSubTypes");
      }
      this.dataSubTypes = dataSubTypes;
      return this;
    }
    @Override
    protected Set<OpenArchiveMetaDataWrapper.MetaDataType> getDataSubTypes() {
      if (dataSubTypes == null) {
        throw new IllegalStateException("Property \"dataSubTypes\" has not been set");
      }
      return dataSubTypes;
    }
    @Override
    public AdditionalSearchParameters build() {
      // Collects the name of every unset required property before failing, so one exception
      // reports all of them; with sourceIds and dataSubTypes unset, the message is "Missing
      // required properties: sourceIds dataSubTypes".
      String missing = "";
      if (dataSearchParameters == null) {
        missing += " dataSearchParameters";
      }
      if (sourceIds == null) {
        missing += " sourceIds";
      }
      if (dataSubTypes == null) {
        missing += " dataSubTypes";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The template id and excluded-field list may still be null here, because both are optional.
      return new AutoValue_AdditionalSearchParameters(
          this.whatIfTemplateId,
          this.excludedFieldList,
          this.dataSearchParameters,
          this.sourceIds,
          this.dataSubTypes);
    }
  }

}
