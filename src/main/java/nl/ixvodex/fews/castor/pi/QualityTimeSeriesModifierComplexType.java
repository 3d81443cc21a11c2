/*
 * Holds a quality time series modifier: a time series set paired with a quality enum value. Both
 * are plain fields read and written through getters and setters by
 * QualityTimeSeriesModifierComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type QualityTimeSeriesModifierComplexType: a quality time series modifier.
 */
public class QualityTimeSeriesModifierComplexType implements java.io.Serializable {

    /**
     * Null until set; the descriptor marks the matching element as required, with at least one
     * occurrence.
     */
    private nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType _timeSeriesSet;

    private nl.ixvodex.fews.castor.pi.types.QualityEnumStringType _quality;

    public QualityTimeSeriesModifierComplexType() {
        super();
    }

    public nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType getTimeSeriesSet() {
        return this._timeSeriesSet;
    }

    public void setTimeSeriesSet(final nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

    public nl.ixvodex.fews.castor.pi.types.QualityEnumStringType getQuality() {
        return this._quality;
    }

    public void setQuality(final nl.ixvodex.fews.castor.pi.types.QualityEnumStringType quality) {
        this._quality = quality;
    }

}
