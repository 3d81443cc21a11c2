/*
 * Holds a table rating curve, made of stages, discharges and per-point flags, that is valid over a
 * period with an optional comment. applyTo writes a copy of that curve into a RATING_CURVE series
 * at the start of the period and at each step inside it. It first restores the earlier curve at
 * the period end. Each injected copy is widened to the stage range of the curve it replaces and
 * takes that curve's interpolation method. The stream format is the tag TRTSM and a version
 * string, then the comment for the x.1 versions, the period, a compression byte, the size, the
 * stages and discharges, and the flags for the 2.x versions.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;

public class TableRatingCurveModifier implements RatingCurveModifier {

    /**
     * Two-point table used as the reference for isDefault, valid for any time and without comment
     * or source.
     */
    public static final TableRatingCurveModifier DEFAULT = new TableRatingCurveModifier(Period.ANY_TIME,
            null, new float[]{Float.MIN_VALUE, Float.MAX_VALUE}, new float[]{Float.MIN_VALUE, Float.MAX_VALUE}, null);

    private final TableRatingCurve tableRatingCurve;
    private final Period period;
    private final String comment;

    public static TimeSeriesModifier.Unmarshaller getUnmarshaller() {
        return (type, timeStep, fdis, requiredGeometry) -> new TableRatingCurveModifier(fdis);
    }

    /**
     * The period is required, while the comment may be null.
     */
    public TableRatingCurveModifier(Period period, String comment, float[] stage, float[] discharge, byte[] source) {
        if (period == null) throw new IllegalArgumentException("period == null");
        this.period = period;
        this.comment = comment;
        tableRatingCurve = new TableRatingCurve(stage, discharge, source);
    }

    /**
     * Used by the conversion methods to wrap an already built curve without rebuilding it from
     * arrays.
     */
    private TableRatingCurveModifier(Period period, String comment, TableRatingCurve tableRatingCurve) {
        if (period == null) throw new IllegalArgumentException("period == null");
        if (tableRatingCurve == null) throw new IllegalArgumentException("tableRatingCurve == null");
        this.period = period;
        this.comment = comment;
        this.tableRatingCurve = tableRatingCurve;
    }

    public TableRatingCurveModifier(FastDataInputStream fdis) throws IOException {
        final String tag = fdis.readUTF();
        if (!tag.equals("TRTSM"))
            throw new IOException("Illegal format; TRTSM tag missing;" + tag);
        // parseVersion throws on any string other than 1.0, 1.1, 2.0 or 2.1, so unknown formats
        // stop here.
        final int version = parseVersion(fdis.readUTF());
        if (version == 11 || version == 21) {
            final String comment = fdis.readUTF();
            // The text NULL maps back to null, mirroring marshall; a comment that is literally
            // NULL therefore also reads back as null.
            this.comment = comment.equals("NULL") ? null : comment;
        } else
            this.comment = null;
        final long startTime = fdis.readLong();
        final long endTime = fdis.readLong();
        this.period = Period.create(startTime, endTime);

        // The data counts as compressed only when this byte is exactly 1.
        boolean compressed = fdis.readByte() == 1;
        final int size = fdis.readInt();
        // A negative size is rejected before any array is read or allocated.
        if (size < 0) throw new IOException("Illegal format; size < 0;" + size);
        final float[] stages = TableRatingCurve.readFloats(fdis, compressed, size);
        final float[] discharges = TableRatingCurve.readFloats(fdis, compressed, size);
        final byte[] flags;
        // Versions 10 and 11 carry no flags, while 20 and 21 do.
        if (version == 10 || version == 11)
            flags = null;
        else
            flags = TableRatingCurve.readFlags(fdis, compressed, size);
        tableRatingCurve = new TableRatingCurve(stages, discharges, flags);
    }

    public boolean isDefault() {
        // Compares only the curve, so period and comment do not affect the result.
        return tableRatingCurve.equals(DEFAULT.tableRatingCurve);
    }

    public float[] getStages() {
        // Each call fills and returns a new array sized to the curve.
        final float[] result = new float[tableRatingCurve.size()];
        tableRatingCurve.readStages(result);
        return result;
    }

    public float[] getDischarges() {
        final float[] result = new float[tableRatingCurve.size()];
        tableRatingCurve.readDischarges(result);
        return result;
    }

    public byte[] getFlags() {
        final byte[] result = new byte[tableRatingCurve.size()];
        tableRatingCurve.readFlags(result);
        return result;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public Period getPeriod() {
        return period;
    }

    @Override
    public boolean applyTo(TimeSeriesArray targetArray, Period modifierApplicationPeriod, long endTime) {
        // Any series that is not of type RATING_CURVE is rejected with an exception.
        if (targetArray.type != TimeSeriesArray.Type.RATING_CURVE)
            throw new IllegalArgumentException("timeSeriesArray.type != RATING_CURVE");
        // Restore the original rating curve at the end of the modifier
        if (modifierApplicationPeriod.getEndTime() >= period.getEndTime())
            injectOriginalRatingCurve(period.getEndTime(), targetArray);
        // Put modified rating curve at start of modifier
        injectModifiedRatingCurve(period.getStartTime(), targetArray);
        // Put all rating curves inside modifier range
        final int firstIndex = targetArray.firstIndexAfterOrAtTime(period.getStartTime());
        // This restore runs before any modified curve is written, so its lookup at the end time
        // still finds the curve in place before this call. For example, with a period 0..100 and
        // curves at 0, 50 and 100, the loop injects at 0 and 50 only, and 100 keeps the restored
        // curve.
        final int lastIndex = targetArray.lastIndexBeforeOrAtTime(period.getEndTime());
        // Starts at firstIndex; a curve just injected at the start time is already marked modified.
        for (int i = firstIndex; i >= 0 && i <= lastIndex; i++) {
            final long time = targetArray.getTime(i);
            if(period.getEndTime() > time) // exclude the time step at the end of the modifier period
                injectModifiedRatingCurve(time, targetArray);
        }
        return true;
    }

    @Override
    public void marshall(final DataOutput dataOutputStream) throws IOException {
        dataOutputStream.writeUTF("TRTSM");
        final int size = tableRatingCurve.size();
        final float[] stages = new float[size];
        tableRatingCurve.readStages(stages);
        final float[] discharges = new float[size];
        tableRatingCurve.readDischarges(discharges);
        final byte[] flags = new byte[size];
        tableRatingCurve.readFlags(flags);
        // Flags hold data when at least one is nonzero. For example, {0,0,0} gives count 3, which
        // equals the length 3, so version 1.1 is written and the flags are left out.
        final boolean flagsContainData = ByteArrayUtils.count(flags, (byte) 0) != flags.length;
        if (flagsContainData)
            dataOutputStream.writeUTF("2.1");
        else
            dataOutputStream.writeUTF("1.1");
        // Both versions written are x.1, so a comment entry is always present; null becomes the
        // text NULL.
        if (comment != null)
            dataOutputStream.writeUTF(comment);
        else
            dataOutputStream.writeUTF("NULL");
        dataOutputStream.writeLong(period.getStartTime());
        dataOutputStream.writeLong(period.getEndTime());
        // Writing is always uncompressed, and the matching false is passed to marshallFloats and
        // marshallFlags.
        dataOutputStream.writeByte(0); // No compression
        dataOutputStream.writeInt(stages.length);
        TableRatingCurve.marshallFloats(dataOutputStream, false, stages);
        TableRatingCurve.marshallFloats(dataOutputStream, false, discharges);
        if (flagsContainData) {
            TableRatingCurve.marshallFlags(dataOutputStream, false, flags);
        }
    }

    @Override
    public TimeSeriesModifierType getType() {
        return TimeSeriesModifierType.RATINGCURVETABLE;
    }

    @Override
    public TimeSeriesModifier applyUnitConversion(float factor, float offset) {
        return new TableRatingCurveModifier(period, comment, tableRatingCurve.clone());
    }

    @Override
    public RatingCurveModifier applyStageUnitConversion(float factor, float offset) {
        // A clone is converted and wrapped in a new modifier with the same period and comment, and
        // this instance keeps its own curve field.
        final TableRatingCurve rc = tableRatingCurve.clone();
        rc.applyStageUnitConversion(factor, offset);
        return new TableRatingCurveModifier(period, comment, rc);
    }

    @Override
    public RatingCurveModifier applyDischargeUnitConversion(float factor, float offset) {
        final TableRatingCurve rc = tableRatingCurve.clone();
        rc.applyDischargeUnitConversion(factor, offset);
        return new TableRatingCurveModifier(period, comment, rc);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        // hashCode combines the same three fields that are compared below, so unequal hashes
        // safely mean unequal objects.
        if (this.hashCode() != o.hashCode()) return false; // Fast short cut
        final TableRatingCurveModifier that = (TableRatingCurveModifier) o;
        if (!Objects.equals(comment, that.comment)) return false;
        if (!period.equals(that.period)) return false;
        return tableRatingCurve.equals(that.tableRatingCurve);
    }

    @Override
    public int hashCode() {
        // A null comment contributes 0 to the hash.
        int result = comment != null ? comment.hashCode() : 0;
        result = 31 * result + period.hashCode();
        result = 31 * result + tableRatingCurve.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TableRatingCurveModifier " + tableRatingCurve;
    }

    // --------------------------------------------------------------------------------------------
    // Helper methods
    // --------------------------------------------------------------------------------------------

    /**
     * Puts the original rating curve, the last one at or before <code>time</code>, on <code>time</code>, so the
     * original rating curve applies again after the modifier period. Does nothing when there is no such rating curve
     * or its value source is 3.
     *
     * @param time The time to put the original RatingCurve on
     */
    private static void injectOriginalRatingCurve(final long time, final TimeSeriesArray timeSeriesArray) {
        final int firstIndex = timeSeriesArray.lastIndexBeforeOrAtTime(time);
        if (firstIndex == -1 || timeSeriesArray.getValueSource(firstIndex) == 3)
            return;
        final RatingCurve ratingCurve = timeSeriesArray.getRatingCurve(firstIndex);
        final String comment = timeSeriesArray.getComment(firstIndex);
        // putValue comes first, because indexOfTime(time) only finds the index once the curve is
        // stored at that time.
        timeSeriesArray.putValue(time, ratingCurve);
        if (comment != null)
            timeSeriesArray.setComment(timeSeriesArray.indexOfTime(time), comment);
    }

    /**
     * Puts a copy of this modifier's rating curve on <code>time</code>, taking the stage range and interpolation
     * method from the rating curve at or before <code>time</code>.
     *
     * @param time The time to put the <code>RatingCurve</code> on
     */
    private void injectModifiedRatingCurve(final long time, final TimeSeriesArray dest) {
        //  If the value on the time index is already a modified rating curve then do nothing.
        final int firstIndexBeforeOrAtTime = dest.lastIndexBeforeOrAtTime(time);
        // -1 means there is no earlier curve to take a stage range and interpolation method from.
        // Value source 2 is the marker this method's curves are compared against.
        if (firstIndexBeforeOrAtTime == -1 || dest.getValueSource(firstIndexBeforeOrAtTime) == 2)
            return;
        final RatingCurve originalRatingCurve = dest.getRatingCurve(firstIndexBeforeOrAtTime);
        final TableRatingCurve newRatingCurve = this.tableRatingCurve.clone();
        {
            // Widen the stage range with the range of the original rating curve
            final float[] stage = new float[newRatingCurve.size()];
            // At least one stage is required, since stage[0] and the last entry are read. The
            // first entry is taken as the table's lowest stage and the last as its highest.
            newRatingCurve.readStages(stage);
            // For example, an original minimum of 0.5 and a first table stage of 1.0 give 0.5.
            newRatingCurve.setMinStage(Math.min(originalRatingCurve.getMinStage(), stage[0]));
            float maxStage = originalRatingCurve.getMaxStage();
            // An infinite original maximum is kept as it is. Otherwise the larger value wins, so
            // an original maximum of 8.0 and a last table stage of 6.0 give 8.0.
            if (!Float.isInfinite(maxStage)) {
                maxStage = Math.max(maxStage, stage[stage.length - 1]);
            }
            newRatingCurve.setMaxStage(maxStage);
        }
        newRatingCurve.setInterpolationMethod(originalRatingCurve.getInterpolationMethod());
        dest.putValue(time,
                newRatingCurve,
                (byte) 2, (byte) 2, (byte) 3,
                (byte) 0,
                (byte) 0
        );
        // This modifier's comment replaces whatever comment the step had; with a null comment the
        // step's comment is left untouched.
        if (comment != null)
            dest.setComment(dest.indexOfTime(time), comment);
    }

    /**
     * The string is mapped to a two-digit number; the x.1 numbers mean a comment is present and
     * the 2.x numbers mean flags are present.
     */
    public static int parseVersion(String version) throws IOException {
        if (version.equals("1.0"))
            return 10;
        else if (version.equals("1.1"))
            return 11;
        else if (version.equals("2.0"))
            return 20;
        else if (version.equals("2.1"))
            return 21;
        else
            throw new IOException("Illegal format; Unknown version; " + version);
    }

}
