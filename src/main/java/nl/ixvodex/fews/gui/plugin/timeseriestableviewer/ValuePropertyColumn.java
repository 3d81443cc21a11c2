/*
 * Presents a sample metadata property definition as a table column. The column is text in the
 * general group, visible per sample, uses unique aggregation and has a calculation flag of 0.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import nl.ixvodex.fews.system.data.config.region.SampleMetadataPropertyDef;

public class ValuePropertyColumn implements Column
{
    private SampleMetadataPropertyDef valuePropertyDef;

    public ValuePropertyColumn(final SampleMetadataPropertyDef valuePropertyDef)
    {
        this.valuePropertyDef = valuePropertyDef;
    }

    public SampleMetadataPropertyDef getValuePropertyDef() { return valuePropertyDef; }

    @Override
    public Aggregation getAggregation()
    {
        return Aggregation.UNIQUE;
    }

    @Override
    public Type getType()
    {
        return Type.TEXT;
    }

    @Override
    public ColumnGroup getGroup()
    {
        return ColumnGroup.GENERAL;
    }

    @Override
    public String getLocalName()
    {
        return valuePropertyDef.getName();
    }

    @Override
    public long getCalculationFlag()
    {
        return 0;
    }

    @Override
    public Visibility getVisibility() { return Visibility.SAMPLE; }

    @Override
    public String name()
    {
        // Returns the property name, which is what the visibility dialog copies to the clipboard
        // and looks columns up by on paste.
        return valuePropertyDef.getName();
    }

    @Override
    public String toString()
    {
        // Returns the property id, unlike name(), which returns the name.
        return valuePropertyDef.getId();
    }
}
