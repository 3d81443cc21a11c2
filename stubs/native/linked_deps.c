/*
 * Stand-in for the third-party libraries that the Java code loads by file name, with
 * System.load, before the native engines it binds, so that those engines find their links:
 * for PCRaster (nl.ixvodex.lib.pcraster.PCRasterUtils.loadPcrasterX64Linux, from the PCRaster lib
 * directory) libcurl.so.4, libsqlite3.so.0, libexpat.so.1, the boost 1.57.0, Qt 4, GEOS, HDF5,
 * netCDF, Xerces, ODBC and GDAL libraries, libpcraster_dal.so and libboost_math_c99.so.1.57.0;
 * for the floodmap interpolation (FloodMapSpatialInterpolationFortranLinux, from
 * java.library.path) libgfortran.so.5 and libquadmath.so.0. No registry serves them in those
 * versions under those names. The Java binds no function from them and the stand-in engines
 * link against none of them, so this library is empty: it exports nothing and does nothing.
 * build.sh can only name it liblinked_deps.so; a run copies it under each of the file names
 * above next to the stand-in engine (see PCRasterAdapterTest and FloodMapEngineTest).
 */
