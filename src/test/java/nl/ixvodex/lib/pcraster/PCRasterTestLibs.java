package nl.ixvodex.lib.pcraster;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Puts the native stand-ins (built into target/native, which jna.library.path names; some code
 * of the program resets java.library.path) where the code loads them from: PCRasterUtils takes the
 * PCRaster lib directory from REGION_HOME, which the adapters never set, so it is
 * "not exists/modules/pcraster/lib" under the working directory of the run.
 * The third-party libraries loaded first get the empty liblinked_deps.so under their names.
 */
public final class PCRasterTestLibs {
    private static final String[] LINKED = {"libcurl.so.4", "libsqlite3.so.0", "libexpat.so.1",
            "libboost_regex.so.1.57.0", "libboost_date_time.so.1.57.0", "libboost_system.so.1.57.0",
            "libboost_filesystem.so.1.57.0", "libQtXml.so.4", "libQtCore.so.4", "libQtSql.so.4", "libgeos-3.3.1.so",
            "libgeos_c.so.1", "libszip.so.2.1", "libhdf5.so.7.3.0", "libhdf5_hl.so.7.3.0", "libnetcdf.so.7",
            "libxerces-c-3.1.so", "libodbcinst.so.2", "libodbc.so.2", "libgdal.so", "libpcraster_dal.so",
            "libboost_math_c99.so.1.57.0"};

    private PCRasterTestLibs() {
    }

    public static Path nativeDir() {
        return Path.of(System.getProperty("jna.library.path").split(File.pathSeparator)[0]);
    }

    /** Fills WORKING_DIR/not exists/modules/pcraster/lib. */
    public static void install(Path workingDir) throws IOException {
        installLib(workingDir.resolve("not exists/modules/pcraster/lib"));
    }

    /** Fills the PCRaster lib directory libDir (e.g. REGION/Modules/pcraster/lib of a region whose workflows run in a JVM that knows its REGION_HOME). */
    public static void installLib(Path libDir) throws IOException {
        Path lib = Files.createDirectories(libDir);
        for (String name : new String[]{"libpcraster_model_engine.so", "libpcraster_old_calc.so"})
            Files.copy(nativeDir().resolve(name), lib.resolve(name));
        for (String name : LINKED)
            Files.copy(nativeDir().resolve("liblinked_deps.so"), lib.resolve(name));
    }
}
