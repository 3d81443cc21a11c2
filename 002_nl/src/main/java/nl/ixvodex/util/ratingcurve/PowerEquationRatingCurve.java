/*
 * Converts between stage and discharge using an ordered list of power equations, each valid on its
 * own range and carrying a flag. Each conversion scans the equations and uses the first one that
 * accepts the input. The overall stage range and the reliability flag are recomputed by update
 * whenever the equations are set. A table of sampled stage, discharge and flag values is built
 * lazily, when size or a unit conversion asks for it, and the read methods copy out of that table.
 * marshall writes the equations, and the unmarshaller rebuilds them by reading the same field
 * order back.
 */
package nl.ixvodex.util.ratingcurve;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteArrayResource;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.io.FilePointer;
import nl.ixvodex.util.timeseries.EditableByte;

public final class PowerEquationRatingCurve implements RatingCurve {
    public static final Clasz<PowerEquationRatingCurve> clasz = Clasz.get(PowerEquationRatingCurve[]::new);
    private final static byte[] TAG = "TRC".getBytes(IOUtils.UTF8_CHARSET);
    private final static byte[] VERSION_1 = "1.0".getBytes(IOUtils.UTF8_CHARSET);

    /**
     * Shared by reference with clones. Order matters, because conversions take the first matching
     * equation.
     */
    private final PowerEquation[] equations;
    private float minStage;
    private float maxStage;
    private boolean completelyOriginalReliable;
    //lazy initialization
    private int size = -1;
    private float[] stages = null;
    private float[] discharges = null;
    private byte[] flags = null;


    /**
     * Used only by clone. The table arrays go through copyOfArray only when a table exists;
     * otherwise they stay null and size stays -1.
     */
    private PowerEquationRatingCurve(PowerEquation[] equations, float minStage, float maxStage, boolean completelyOriginalReliable, int size, float[] stages, float[] discharges, byte[] flags) {
        this.equations = equations;
        this.minStage = minStage;
        this.maxStage = maxStage;
        this.completelyOriginalReliable = completelyOriginalReliable;

        this.size = size;
        if (size != -1) {
            this.stages = Clasz.floats.copyOfArray(stages);
            this.discharges = Clasz.floats.copyOfArray(discharges);
            this.flags = Clasz.bytes.copyOfArray(flags);
        }
    }

    /**
     * Derives minStage, maxStage and the reliability flag from the equations right away; the
     * sampled table is not built here.
     */
    public PowerEquationRatingCurve(PowerEquation[] equations) {
        Arguments.require.notNull(equations);
        this.equations = equations;
        this.update();
    }

    public RatingCurveEquations getRatingCurveEquations() {
        return new RatingCurveEquations((RatingCurveEquation[]) equations);
    }

    @Override
    public RatingCurveType getType() {
        return RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION;
    }

    @Override
    public float getMinStage() {
        return minStage;
    }

    @Override
    public float getMaxStage() {
        return maxStage;
    }

    @Override
    public RatingCurveInterpolationMethod getInterpolationMethod() {
        throw new UnsupportedOperationException();
    }

    @Override
    public float toStage(float discharge) {
        return toStage(discharge, null);
    }

    @Override
    public float toDischarge(float stage) {
        return toDischarge(stage, null);
    }

    /**
     * Returns NaN when no equation is valid for the discharge, leaving status untouched; otherwise
     * status receives that equation's flag. Where ranges overlap, the earlier equation wins.
     */
    public float toStage(float discharge, EditableByte status) {
        for (PowerEquation equation : equations) {
            if (equation.isValidForDischarge(discharge)) {
                if (status != null) {
                    status.setValue(equation.getFlag());
                }
                return (float) equation.toStage(discharge);
            }
        }
        return Float.NaN;
    }

    @Override
    public float toDischarge(float stage, EditableByte status) {
        for (PowerEquation equation : equations) {
            if (equation.isValidForStage(stage)) {
                if (status != null) {
                    status.setValue(equation.getFlag());
                }
                return (float) equation.toDischarge(stage);
            }
        }
        return Float.NaN;
    }

    /**
     * Converts only the cached stage range and the sampled table, building the table first so it
     * exists to be converted. For example, scale 0.01 and offset 0 turn a maxStage of 250 into
     * 2.5.
     */
    @Override
    public void applyStageUnitConversion(float scale, float offset) {
        minStage = minStage * scale + offset;
        maxStage = maxStage * scale + offset;

        if (size == -1) {
            generateTableRatingCurve();
        }
        RatingCurveUtils.convertUnit(stages, scale, offset);
    }

    @Override
    public void applyDischargeUnitConversion(float scale, float offset) {
        if (size == -1) {
            generateTableRatingCurve();
        }
        RatingCurveUtils.convertUnit(discharges, scale, offset);
    }

    @Override
    public int size() {
        if (size == -1) {
            generateTableRatingCurve();
        }
        return size;
    }

    @Override
    public void readStages(float[] stages) {
        // The caller must pass an array whose length equals size(), and the table must already
        // exist, because this.stages is read directly.
        Arguments.require.notNull(stages).equals(stages.length, this.stages.length);
        FloatArrayUtils.copy(this.stages, stages);
    }

    @Override
    public void readDischarges(float[] discharges) {
        Arguments.require.notNull(discharges).equals(discharges.length, this.discharges.length);
        FloatArrayUtils.copy(this.discharges, discharges);
    }

    @Override
    public void readLogScaleStageOffsets(float[] logScaleStageOffsets) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCompletelyOriginalReliable() {
        return completelyOriginalReliable;
    }

    @Override
    public void readFlags(byte[] flags) {
        Arguments.require.notNull(flags).equals(flags.length, this.flags.length);
        ByteArrayUtils.copy(this.flags, flags);
    }

    @Override
    public void marshall(DataOutput dataOutput) throws IOException {
        // writeUTF prefixes each string with a two-byte length, which getMarshalledSize counts as
        // 2 + length.
        dataOutput.writeUTF("TRC");
        dataOutput.writeUTF("1.0");

        // For each equation it writes one flag byte, two floats for the stage range, then three
        // doubles, in the order the stream constructor reads them back.
        dataOutput.writeInt(equations.length);
        for (final PowerEquation equation : this.equations) {
            dataOutput.writeByte(equation.getFlag());
            dataOutput.writeFloat(equation.getMinStage());
            dataOutput.writeFloat(equation.getMaxStage());
            dataOutput.writeDouble(equation.getCr());
            dataOutput.writeDouble(equation.getAlpha());
            dataOutput.writeDouble(equation.getBeta());
        }
    }

    /**
     * Unmarshalling path reached through getUnmarshaller. It checks the tag, accepts only version
     * 1.0, then reads a positive equation count followed by the equations.
     */
    private PowerEquationRatingCurve(DataInput dataInput, FilePointer filePointer, ByteArrayResource byteArrayResource) throws IOException {
        RatingCurveUtils.checkTag(TAG, dataInput, filePointer, byteArrayResource);
        final int versionId = parseVersion(dataInput, filePointer, byteArrayResource);
        assert versionId == 1;

        //version 1.0
        final int nEquations = dataInput.readInt();
        // A count of zero or less fails with IOException before any array is allocated.
        if (nEquations <= 0) {
            throw new IOException("Illegal format; number of equations <= 0");
        }
        this.equations = new PowerEquation[nEquations];
        for (int i = 0; i < nEquations; i++) {
            this.equations[i] = new PowerEquation(dataInput.readByte(), dataInput.readFloat(), dataInput.readFloat(), dataInput.readDouble(), dataInput.readDouble(), dataInput.readDouble());
        }
        this.update();
    }

    /**
     * Starts the bounds at opposite extremes so the first equation replaces both; for example,
     * ranges [1,3] and [2,5] give minStage 1 and maxStage 5. Any flag above zero marks the curve
     * as not completely original reliable.
     */
    private void update() {
        this.minStage = 9.223372E18F;
        this.maxStage = -9.223372E18F;
        this.completelyOriginalReliable = true;
        for (PowerEquation equation : equations) {
            if (equation.getMinStage() < this.minStage) {
                this.minStage = equation.getMinStage();
            }
            if (equation.getMaxStage() > this.maxStage) {
                this.maxStage = equation.getMaxStage();
            }
            if (equation.getFlag() > 0) {
                this.completelyOriginalReliable = false;
            }
        }
    }

    @Override
    public PowerEquationRatingCurve clone() {
        return new PowerEquationRatingCurve(equations, minStage, maxStage, completelyOriginalReliable, size, stages, discharges, flags);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null) return false;
        // The hash check is a cheap early exit; the hashed fields are exactly the equations and
        // stage range that the typed equals compares.
        if (hashCode() != object.hashCode()) return false;
        if (PowerEquationRatingCurve.class != object.getClass()) return false;

        return equals((PowerEquationRatingCurve) object);
    }

    public boolean equals(PowerEquationRatingCurve that) {
        if (this == that) return true;
        if (that == null) return false;
        if (hashCode() != that.hashCode()) return false;

        if (Float.compare(that.minStage, minStage) != 0) return false;
        if (Float.compare(that.maxStage, maxStage) != 0) return false;
        // completelyOriginalReliable and the sampled table are not compared, so equality rests on
        // the equations and the stage range alone.
        if (!Arrays.equals(equations, that.equations)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int res = Arrays.hashCode(equations);
        res = 31 * res + Float.hashCode(minStage);
        res = 31 * res + Float.hashCode(maxStage);
        return res;
    }

    public static RatingCurveUnmarshaller getUnmarshaller() {
        return PowerEquationRatingCurve::new;
    }

    @Override
    public String toString() {
        return "StageToDischargePowerEquationRatingCurve";
    }

    @Override
    public long getMemorySize() {
        // Includes the table arrays, which are null until the lazy table is built.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(equations) + MemorySizeUtils.sizeOf(stages) + MemorySizeUtils.sizeOf(discharges) + MemorySizeUtils.sizeOf(flags);
    }

    @Override
    public long getMarshalledSize() {
        // Mirrors marshall. For one equation the total is 5 + 5 + 4 + (1 + 4 + 4 + 8 + 8 + 8) = 47
        // bytes.
        int size = 0;
        size += 2 + "TRC".length();
        size += 2 + "1.0".length();
        size += Integer.BYTES;
        size += Byte.BYTES * equations.length; // flag
        size += Float.BYTES * equations.length; // minStage
        size += Float.BYTES * equations.length; // maxStage
        size += Double.BYTES * equations.length; // cr
        size += Double.BYTES * equations.length; // alpha
        size += Double.BYTES * equations.length; // beta
        return size;
    }

    /**
     * Samples each equation at 10 stages, rising from its minimum in equal steps. For a range of 0
     * to 10 the step is 1, giving stages 0 through 8 and then 10 - 1/3 for the tenth point, so it
     * does not coincide with the next equation's first stage. Only the very last entry of the
     * whole table uses maxStage exactly.
     */
    private void generateTableRatingCurve() {
        int pointsPerEquation = 10;
        this.size = equations.length * pointsPerEquation;
        this.stages = new float[size];
        this.discharges = new float[size];
        this.flags = new byte[size];
        float lastValidDischarge = 0;
        int index = 0;
        for (PowerEquation equation : equations) {
            float step = (equation.getMaxStage() - equation.getMinStage()) / pointsPerEquation;
            float stage = equation.getMinStage();
            for (int i = 0; i < pointsPerEquation; i++) {
                flags[index] = equation.getFlag();
                if (index < size - 1) {
                    stages[index] = (i == pointsPerEquation - 1) ? equation.getMaxStage() - (step / 3) : stage; // small correction to prevent duplicated stage values
                } else {
                    stages[index] = equation.getMaxStage();
                }
                float discharge = (float) equation.toDischarge(stages[index]);
                // A NaN discharge is replaced by the previous entry's discharge, or by 0 at the
                // start, so the table holds no NaN.
                discharges[index] = Float.isNaN(discharge) ? lastValidDischarge : discharge;
                lastValidDischarge = discharges[index];

                stage += step;
                index++;
            }
        }
    }

    /**
     * Reads the two-byte length written by writeUTF, then compares that many bytes, starting at
     * pos in the returned buffer, against VERSION_1.
     */
    private static int parseVersion(final DataInput dataInput, final FilePointer filePointer, final ByteArrayResource byteArrayResource) throws IOException {
        final int len = dataInput.readUnsignedShort();
        final int pos = RatingCurveUtils.getPos(filePointer);
        final byte[] version = RatingCurveUtils.getBytes(dataInput, filePointer, byteArrayResource, len);
        if (ByteArrayUtils.equals(version, pos, len, VERSION_1, 0, VERSION_1.length)) {
            return 1;
        } else {
            throw new IOException("Illegal format; Unknown version format;" + new String(version, pos, len, IOUtils.UTF8_CHARSET));
        }
    }
}
