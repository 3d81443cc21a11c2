package nl.ixvodex.util.timeseries;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Immutable class. Puts the values of a typical profile (a scalar time series) into the modified
 * series, each at its own time plus timeShift. Steps of the modified series without a profile value
 * at that time are left as they are. The period is the profile's period shifted.
 */
public class TypicalProfileTimeSeriesModifier implements TimeSeriesModifier {
    private final long timeShift;
    private final TimeSeriesArray<?> profile;

    public static Unmarshaller getUnmarshaller() {
        return new Unmarshaller() {
            public TimeSeriesModifier unmarshall(TimeSeriesArray.Type type, TimeStep timeStep, nl.ixvodex.util.io.FastDataInputStream in, Geometry geometry) throws IOException {
                return new TypicalProfileTimeSeriesModifier(in);
            }
        };
    }

    public TypicalProfileTimeSeriesModifier(long timeShift, TimeSeriesArray<?> profile) {
        if (profile == null) throw new IllegalArgumentException("profile == null");
        this.timeShift = timeShift;
        this.profile = profile;
    }

    /**
     * Reads the layout marshall writes: tag, version, time shift, count, then time, value and flag
     * per profile step.
     */
    public TypicalProfileTimeSeriesModifier(DataInput in) throws IOException {
        String check = in.readUTF();
        if (!check.equals("TPTSM")) throw new IOException("Illegal format; TPTSM tag missing;" + check);
        String version = in.readUTF();
        if (!version.equals("1.0")) throw new IOException("Illegal format; Unknown version format;" + version);
        timeShift = in.readLong();
        int count = in.readInt();
        if (count < 0) throw new IOException("Illegal format; negative count;" + count);
        TimeSeriesArray<TimeSeriesHeader> array = new TimeSeriesArray<>(TimeSeriesHeader.NONE);
        for (int i = 0; i < count; i++) {
            long time = in.readLong();
            float value = in.readFloat();
            byte flag = in.readByte();
            array.putValue(time, value, flag);
        }
        profile = array;
    }

    public void marshall(DataOutput out) throws IOException {
        out.writeUTF("TPTSM"); // Typical profile time series modifier
        out.writeUTF("1.0"); // version
        out.writeLong(timeShift);
        out.writeInt(profile.size());
        for (int i = 0; i < profile.size(); i++) {
            out.writeLong(profile.getTime(i));
            out.writeFloat(profile.getValue(i));
            out.writeByte(profile.getFlag(i));
        }
    }

    public TimeSeriesModifierType getType() {
        return TimeSeriesModifierType.TYPICAL_PROFILE;
    }

    public long getTimeShift() {
        return timeShift;
    }

    public TimeSeriesArray<?> getProfile() {
        return profile;
    }

    /**
     * Period.NEVER for an empty profile.
     */
    public Period getPeriod() {
        if (profile.isEmpty()) return Period.NEVER;
        return Period.create(profile.getStartTime() + timeShift, profile.getEndTime() + timeShift);
    }

    public TimeSeriesModifier transform(float multiplier, float incrementor) {
        TimeSeriesArray<?> converted = profile.clone();
        converted.applyUnitConversion(multiplier, incrementor);
        return new TypicalProfileTimeSeriesModifier(timeShift, converted);
    }

    public void applyTo(TimeSeriesArray tsa) {
        if (!tsa.isScalar() || !profile.isScalar()) return;
        for (int i = 0; i < profile.size(); i++) {
            int index = tsa.indexOfTime(profile.getTime(i) + timeShift);
            if (index == -1) continue;
            tsa.setValue(index, profile.getValue(i));
            if (!profile.isMissingValue(i)) tsa.setFlag(index, profile.getFlag(i));
        }
    }

    @Override
    public String toString() {
        return "typical profile " + getPeriod();
    }
}
