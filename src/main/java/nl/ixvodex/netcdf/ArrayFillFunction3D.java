package nl.ixvodex.netcdf;

/**
 * Sets one value of a three dimensional netCDF data array, packing it when the array is compacted.
 */
public interface ArrayFillFunction3D<X, Y, Z, V> {
    void set(X x, Y y, Z z, V value);
}
