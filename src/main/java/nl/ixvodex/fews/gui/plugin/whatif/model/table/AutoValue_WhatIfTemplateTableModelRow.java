/*
 * Immutable value for one template table row, holding an optional what-if property, what-if
 * template and modifier type, each possibly null. The constructor is private, so instances come
 * only from the nested Builder. Its setters return the builder for chaining, and build copies the
 * current fields into a new row.
 */
package nl.ixvodex.fews.gui.plugin.whatif.model.table;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.WhatIfProperty;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;

final class AutoValue_WhatIfTemplateTableModelRow extends WhatIfTemplateTableModelRow {
    private final WhatIfProperty whatIfProperty;
    private final WhatIfTemplate whatIfTemplate;
    private final ModifierType modifierType;

    private AutoValue_WhatIfTemplateTableModelRow(@Nullable WhatIfProperty whatIfProperty, @Nullable WhatIfTemplate whatIfTemplate, @Nullable ModifierType modifierType) {
        this.whatIfProperty = whatIfProperty;
        this.whatIfTemplate = whatIfTemplate;
        this.modifierType = modifierType;
    }

    @Nullable
    @Override
    public WhatIfProperty getWhatIfProperty() {
        return this.whatIfProperty;
    }

    @Nullable
    @Override
    public WhatIfTemplate getWhatIfTemplate() {
        return this.whatIfTemplate;
    }

    @Nullable
    @Override
    public ModifierType getModifierType() {
        return this.modifierType;
    }

    @Override
    public String toString() {
        return "WhatIfTemplateTableModelRow{"
                + "whatIfProperty=" + whatIfProperty + ", "
                + "whatIfTemplate=" + whatIfTemplate + ", "
                + "modifierType=" + modifierType
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        // Accepts any WhatIfTemplateTableModelRow and compares it through its getters, treating
        // two nulls in the same part as equal.
        if (o == this) {
            return true;
        }
        if (o instanceof WhatIfTemplateTableModelRow) {
            WhatIfTemplateTableModelRow that = (WhatIfTemplateTableModelRow) o;
            return (this.whatIfProperty == null ? that.getWhatIfProperty() == null : this.whatIfProperty.equals(that.getWhatIfProperty()))
                    && (this.whatIfTemplate == null ? that.getWhatIfTemplate() == null : this.whatIfTemplate.equals(that.getWhatIfTemplate()))
                    && (this.modifierType == null ? that.getModifierType() == null : this.modifierType.equals(that.getModifierType()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each part is XORed in after a multiply by 1000003, so equal values in different parts
        // give different hashes. A null part counts as 0, which keeps hashCode consistent with
        // equals.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (this.whatIfProperty == null) ? 0 : this.whatIfProperty.hashCode();
        h$ *= 1000003;
        h$ ^= (this.whatIfTemplate == null) ? 0 : this.whatIfTemplate.hashCode();
        h$ *= 1000003;
        h$ ^= (this.modifierType == null) ? 0 : this.modifierType.hashCode();
        return h$;
    }

    /**
     * Parts never set stay null, and build checks none of them, so a row with all three parts null
     * can be built.
     */
    static final class Builder extends WhatIfTemplateTableModelRow.Builder {
        private WhatIfProperty whatIfProperty;
        private WhatIfTemplate whatIfTemplate;
        private ModifierType modifierType;

        Builder() {
        }

        @Override
        WhatIfTemplateTableModelRow.Builder setWhatIfProperty(WhatIfProperty whatIfProperty) {
            this.whatIfProperty = whatIfProperty;
            return this;
        }

        @Override
        WhatIfTemplateTableModelRow.Builder setWhatIfTemplate(WhatIfTemplate whatIfTemplate) {
            this.whatIfTemplate = whatIfTemplate;
            return this;
        }

        @Override
        WhatIfTemplateTableModelRow.Builder setModifierType(ModifierType modifierType) {
            this.modifierType = modifierType;
            return this;
        }

        @Override
        WhatIfTemplateTableModelRow build() {
            return new AutoValue_WhatIfTemplateTableModelRow(
                    this.whatIfProperty,
                    this.whatIfTemplate,
                    this.modifierType);
        }
    }
}
