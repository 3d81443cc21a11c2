package nl.ixvodex.fews.pi.modifiers;

/**
 * Holds a table rating curve modifier of a PI modifiers file, as the PI modifiers reader gives it: the comment, the
 * stage/discharge rows (flags optional) of one location with its qualifiers.
 */
public final class PiTableRatingCurveModifier {

    private final String comment;
    private final float[] stages;
    private final float[] discharges;
    private final byte[] flags;
    private final String locationId;
    private final String[] qualifierIds;

    public PiTableRatingCurveModifier(String comment, float[] stages, float[] discharges, byte[] flags, String locationId, String[] qualifierIds) {
        this.comment = comment;
        this.stages = stages;
        this.discharges = discharges;
        this.flags = flags;
        this.locationId = locationId;
        this.qualifierIds = qualifierIds;
    }

    public String getComment() {
        return comment;
    }

    public int getSize() {
        return stages.length;
    }

    public float getStage(int index) {
        return stages[index];
    }

    public float getDischarge(int index) {
        return discharges[index];
    }

    public boolean hasFlags() {
        return flags != null;
    }

    public byte getFlag(int index) {
        return flags[index];
    }

    public String getLocationId() {
        return locationId;
    }

    public String[] getQualifierIds() {
        return qualifierIds;
    }
}
