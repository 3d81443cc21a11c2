package nl.ixvodex.netcdf;

import nl.ixvodex.util.NumberType;

/**
 * How the values of one parameter are packed into an integer variable: stored = round((value -
 * addOffset) / scaleFactor), read back as stored * scaleFactor + addOffset.
 */
public final class CompactingConstants {
    private final NumberType numberType;
    private final float addOffset;
    private final float scaleFactor;

    public CompactingConstants(NumberType numberType, float addOffset, float scaleFactor) {
        this.numberType = numberType;
        this.addOffset = addOffset;
        this.scaleFactor = scaleFactor;
    }

    public NumberType getNumberType() {
        return numberType;
    }

    public float getAddOffset() {
        return addOffset;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }
}
