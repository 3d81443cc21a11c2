/*
 * Describes one row of the what-if table as an AutoValue value class with three nullable
 * references. WhatIfTemplatesTableModel sets exactly one of them per row, marking the row as a
 * template header, a property or a modifier type. The table model tells the row kinds apart by
 * checking which getter is non-null.
 */
package nl.ixvodex.fews.gui.plugin.whatif.model.table;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.WhatIfProperty;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;
import nl.ixvodex.util.Clasz;

@AutoValue
public abstract class WhatIfTemplateTableModelRow
{
    /**
     * WhatIfTemplatesTableModel creates its rows through clasz.newBuilder().
     */
    public static final Clasz.AutoValue<WhatIfTemplateTableModelRow, Builder> clasz = Clasz.get(WhatIfTemplateTableModelRow.class, Builder.class);

    @Nullable
    public abstract WhatIfProperty getWhatIfProperty();

    @Nullable
    public abstract WhatIfTemplate getWhatIfTemplate();

    @Nullable
    public abstract ModifierType getModifierType();

    @AutoValue.Builder
    static abstract class Builder
    {
        abstract Builder setWhatIfProperty(WhatIfProperty whatIfProperty);

        abstract Builder setWhatIfTemplate(WhatIfTemplate whatIfTemplate);

        abstract Builder setModifierType(ModifierType modifierType);

        abstract WhatIfTemplateTableModelRow build();
    }
}
