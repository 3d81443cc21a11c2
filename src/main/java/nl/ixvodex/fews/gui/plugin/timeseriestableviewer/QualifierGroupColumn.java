/*
 * Column for a qualifier group. Its header, name and string form are the group id. Unlike the
 * other columns here, it uses SAMPLE visibility.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import nl.ixvodex.fews.system.data.config.region.QualifierGroup;

public class QualifierGroupColumn implements Column {
    private final QualifierGroup qualifierGroup;

    public QualifierGroup getQualifierGroup() {
        return qualifierGroup;
    }

    /**
     * The group is not checked. A null group only fails later, when getId is called.
     */
    QualifierGroupColumn(QualifierGroup qualifierGroup) {
        this.qualifierGroup = qualifierGroup;
    }

    @Override
    public Aggregation getAggregation() {
        return Aggregation.UNIQUE;
    }

    @Override
    public Type getType() {
        return Type.TEXT;
    }

    @Override
    public ColumnGroup getGroup() {
        return ColumnGroup.GENERAL;
    }

    @Override
    public String getLocalName() {
        return qualifierGroup.getId();
    }

    @Override
    public long getCalculationFlag() {
        return 0;
    }

    @Override
    public Visibility getVisibility() {
        // SAMPLE, whereas the other columns in this package shown here use INTERVAL_STATISTIC.
        return Visibility.SAMPLE;
    }

    @Override
    public String name() {
        return qualifierGroup.getId();
    }

    @Override
    public String toString() {
        return qualifierGroup.getId();
    }
}
