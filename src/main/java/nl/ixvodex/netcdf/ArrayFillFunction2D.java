package nl.ixvodex.netcdf;

/**
 * Sets one value of a two dimensional netCDF data array, packing it when the array is compacted.
 */
public interface ArrayFillFunction2D<X, Y, V> {
    void set(X x, Y y, V value);
}
