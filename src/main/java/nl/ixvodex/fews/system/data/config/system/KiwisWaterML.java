/*
 * Immutable value type, generated by AutoValue, that holds the settings for reading time series
 * from a KiWIS server as WaterML. These are the server URL, id map, request template and date
 * format, the missing-value markers, time delays, unit conversion, datum conversion and an
 * optional token provider. Instances come from Builder. toBuilder starts a builder from an
 * existing instance so a changed copy can be built. Properties not marked @Nullable must be set
 * before build, which AutoValue enforces by throwing.
 */
package nl.ixvodex.fews.system.data.config.system;

import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.DelayComplexType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.io.auth.AuthProvider;

@AutoValue
public abstract class KiwisWaterML {
    public static final Clasz.AutoValue<KiwisWaterML, Builder> clasz = Clasz.get(KiwisWaterML.class, Builder.class);

    public abstract SeamlessIntegrationFilter seamlessIntegrationFilter();

    public abstract String serverUrl();

    public abstract String idMap();

    public abstract String requestTemplate();

    public abstract String requestDateFormat();

    @Nullable
    public abstract String requestResponseFormat();

    @Nullable
    public abstract List<String> missingValueText();

    /**
     * AutoValue compares array properties by content in equals and hashCode.
     */
    @Nullable
    public abstract float[] missingValues();

    @Nullable
    public abstract Set<DelayComplexType> timeDelays();

    @Nullable
    public abstract String unitConversionsId();

    /**
     * Primitive property, so it has no null default and must be set explicitly on the builder.
     */
    public abstract boolean convertDatum();

    @Nullable
    public abstract AuthProvider auth2TokenProvider();

    public abstract Builder toBuilder();

    /**
     * Package-private, so only code in this package can start a new builder; toBuilder is the
     * public route from an existing instance.
     */
    @AutoValue.Builder
    abstract static class Builder {

        abstract KiwisWaterML build();

        abstract Builder setSeamlessIntegrationFilter(SeamlessIntegrationFilter seamlessIntegrationFilter);

        abstract Builder setServerUrl(String s);

        abstract Builder setIdMap(String s);

        abstract Builder setAuth2TokenProvider(@Nullable AuthProvider authProvider);

        abstract Builder setRequestTemplate(String s);

        abstract Builder setRequestDateFormat(String s);

        abstract Builder setRequestResponseFormat(@Nullable String s);

        abstract Builder setMissingValueText(@Nullable List<String> missingValueText);

        abstract Builder setMissingValues(@Nullable float[] missingValues);

        abstract Builder setUnitConversionsId(String unitConversionsId);

        abstract Builder setTimeDelays(@Nullable Set<DelayComplexType> timeDelays);

        abstract Builder setConvertDatum(boolean convertDatum);

    }
}
