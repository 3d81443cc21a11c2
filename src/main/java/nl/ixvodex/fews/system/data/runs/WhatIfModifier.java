/*
 * AutoValue value type describing a what-if modifier by its id, system activity descriptor and
 * optional type, built through the generated Builder.
 */
package nl.ixvodex.fews.system.data.runs;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;

@AutoValue
public abstract class WhatIfModifier {

    /**
     * Pairs the value class with its Builder type.
     */
    public static final Clasz.AutoValue<WhatIfModifier, Builder> clasz = Clasz.get(WhatIfModifier.class, Builder.class);

    public abstract int getModifierId();

    public abstract String getSystemActivityDescriptor();

    @Nullable
    public abstract String getModifierType();

    @AutoValue.Builder
    public abstract static class Builder {

        /**
         * The generated build throws when the id or descriptor was never set; only the modifier
         * type may stay unset.
         */
        public abstract WhatIfModifier build();

        public abstract Builder setModifierType(String modifierType);

        public abstract Builder setModifierId(int modifierId);

        public abstract Builder setSystemActivityDescriptor(String systemActivityDescriptor);

    }

}
