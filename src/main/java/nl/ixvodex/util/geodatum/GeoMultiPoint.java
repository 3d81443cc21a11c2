package nl.ixvodex.util.geodatum;

import nl.ixvodex.util.Clasz;

/**
 * Points of one datum, divided into parts (rings of a polygon, or lines). Implementations keep
 * their coordinates in their own form: GeoSinglePoint, GeoDualPoint, GeoTriplePoint, GeoQuadPoint,
 * EmptyGeoMultiPoint and LargeGeoMultiPoint. The read methods fill caller buffers; byteBuffer is
 * scratch space of at least getMinByteBufferSize() bytes.
 */
public interface GeoMultiPoint {

    Clasz<GeoMultiPoint> clasz = Clasz.get(GeoMultiPoint.class);

    GeoMultiPoint[] EMPTY_ARRAY = new GeoMultiPoint[0];

    GeoMultiPoint swapXY();

    GeoDatum getGeoDatum();

    int size();

    boolean isEmpty();

    double getX(int index);

    double getY(int index);

    double getHeight(int index);

    int getMinByteBufferSize();

    void readXYs(float[] bufferXs, float[] bufferYs, byte[] byteBuffer);

    void readXs(double[] buffer, byte[] byteBuffer);

    void readYs(double[] buffer, byte[] byteBuffer);

    void readHeights(double[] buffer, byte[] byteBuffer);

    void readXYs(double[] bufferXs, double[] bufferYs, byte[] byteBuffer);

    int getPartCount();

    double getMinX();

    double getMinY();

    double getMaxX();

    double getMaxY();

    void readPartOffSets(int[] bufferPartOffSets, byte[] byteBuffer);

    boolean isAnyHeightAvailable();

    boolean isAnyHeightMissing();

    double getConstantHeight();

    int getMemorySize();

    boolean contains(GeoPoint geoPoint, int[] partOffSetsBuffer, double[] bufferXs, double[] bufferYs, byte[] byteBuffer);

    boolean contains(double x, double y, int[] partOffSetsBuffer, double[] bufferXs, double[] bufferYs, byte[] byteBuffer);

    /**
     * This multi point in another datum; this when the datum is the same.
     */
    GeoMultiPoint convert(GeoDatum geoDatum);

    /**
     * Needs validateHoles first.
     */
    boolean isHole(int partIndex);

    boolean containsHoles();

    /**
     * Works out which parts are holes (see GeoPointUtils.calculateHoleFlags); the buffers are
     * scratch space of size(), getPartCount() and getMinByteBufferSize().
     */
    void validateHoles(byte[] byteBuffer, float[] xsBuffer, float[] ysBuffer, int[] partOffsetsBuffer);
}
