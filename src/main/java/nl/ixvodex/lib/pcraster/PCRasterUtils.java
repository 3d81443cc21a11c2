/*
 * Shared helpers for the PCRaster binding classes: they locate the directory holding the native
 * libraries, fail with a logged UnsatisfiedLinkError when it is absent, load the dependency
 * libraries in a fixed order for Windows or Linux, and supply the license document used on
 * Windows. Callers' static blocks first get the validated directory, then load the dependencies
 * from it, then register their main library from that same directory.
 */
package nl.ixvodex.lib.pcraster;

import java.io.File;

import nl.ixvodex.fews.util.GlobalProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class PCRasterUtils {
    private PCRasterUtils() {}

    private static final Logger log = LogManager.getLogger();

    /**
     * The path derives from REGION_HOME: REGION_HOME=/opt/region gives
     * /opt/region/modules/pcraster/lib, or /opt/region/Modules/pcraster/lib when no lowercase
     * modules folder exists. When REGION_HOME is unset, the fallback value becomes a relative
     * path. PC_RASTER_HOME=/opt/pcr gives /opt/pcr/lib in every case.
     */
    private static File getPCRasterBinaryDir() {
        final File regionHome = new File(GlobalProperties.get("REGION_HOME", "not exists"));
        File modulesDir = new File(regionHome, "modules");
        // The uppercase fallback matters on case-sensitive file systems; if neither folder exists,
        // the Modules path is kept and fails validation later.
        if (!modulesDir.exists()) {
            modulesDir = new File(regionHome, "Modules");
        }
        File binaryDir = new File(modulesDir, "pcraster/lib");

        // the PC_RASTER_HOME global property overrides the pcraster lib folder
        String pcRasterHome = GlobalProperties.get("PC_RASTER_HOME");
        if (pcRasterHome != null) {
            // This replaces the region-based path entirely, even when that path exists.
            binaryDir = new File(pcRasterHome, "lib");
        }

        return binaryDir;
    }

    static File getValidatedPCRasterBinaryDir() {
        File pcRasterBinaryDir = getPCRasterBinaryDir();
        // Only the directory's existence is checked, not its contents; a missing library surfaces
        // later as an UnsatisfiedLinkError from System.load.
        if (!pcRasterBinaryDir.exists()) {
            log.error("PCRaster 4.1 libraries could not be found in the '" + pcRasterBinaryDir.getAbsolutePath() + "' directory." +
                    " PCRaster 4.1 can be downloaded from http://pcraster.geo.uu.nl/downloads/");
            // This error is unchecked, so callers' static initialisers fail and the binding class
            // cannot be used.
            throw new UnsatisfiedLinkError("PCRaster libraries could not be found");
        }
        return pcRasterBinaryDir;
    }

    static void handlePcrasterBinariesNotFound(UnsatisfiedLinkError ex, File binaryDir) {
        log.error("PCRaster 4.1 libraries could not be found in the '" + binaryDir.getAbsolutePath() + "' directory." +
                " PCRaster 4.1 can be downloaded from http://pcraster.geo.uu.nl/downloads/");
        // The caller's own error is rethrown after logging, so the original message and stack
        // trace are kept.
        throw ex;
    }

    /**
     * Absolute paths bypass java.library.path. The libraries go from dependencies to the ones that
     * need them, so moving one before a library it depends on can make its load fail. Any missing
     * file throws UnsatisfiedLinkError and stops the sequence.
     */
    static void loadPcrasterX64Windows(File binaryDir) {
        System.load(new File(binaryDir, "xerces-c_3_1.dll").getAbsolutePath());
        System.load(new File(binaryDir, "expat.dll").getAbsolutePath());
        System.load(new File(binaryDir, "geos_c.dll").getAbsolutePath());
        System.load(new File(binaryDir, "libcurl.dll").getAbsolutePath());
        System.load(new File(binaryDir, "gdal19.dll").getAbsolutePath());
        System.load(new File(binaryDir, "qtcore4.dll").getAbsolutePath());
        System.load(new File(binaryDir, "qtxml4.dll").getAbsolutePath());
        System.load(new File(binaryDir, "qtsql4.dll").getAbsolutePath());
        System.load(new File(binaryDir, "boost_system-mt.dll").getAbsolutePath());
        System.load(new File(binaryDir, "boost_filesystem-mt.dll").getAbsolutePath());
        System.load(new File(binaryDir, "boost_regex-mt.dll").getAbsolutePath());
        System.load(new File(binaryDir, "pcraster_dal.dll").getAbsolutePath());
        System.load(new File(binaryDir, "boost_math_c99-mt.dll").getAbsolutePath());
    }

    static void loadPcrasterX64Linux(File binaryDir){
        // The property is set before any load, so it reads true even when one of the loads below
        // fails.
        System.setProperty("linuxPcRasterLibsLoaded", "true");
        System.load(new File(binaryDir, "libcurl.so.4").getAbsolutePath());
        System.load(new File(binaryDir, "libsqlite3.so.0").getAbsolutePath());
        System.load(new File(binaryDir, "libexpat.so.1").getAbsolutePath());
        System.load(new File(binaryDir, "libboost_regex.so.1.57.0").getAbsolutePath());
        System.load(new File(binaryDir, "libboost_date_time.so.1.57.0").getAbsolutePath());
        System.load(new File(binaryDir, "libboost_system.so.1.57.0").getAbsolutePath());
        System.load(new File(binaryDir, "libboost_filesystem.so.1.57.0").getAbsolutePath());
        System.load(new File(binaryDir, "libQtXml.so.4").getAbsolutePath());
        System.load(new File(binaryDir, "libQtCore.so.4").getAbsolutePath());
        System.load(new File(binaryDir, "libQtSql.so.4").getAbsolutePath());
        System.load(new File(binaryDir, "libgeos-3.3.1.so").getAbsolutePath());
        System.load(new File(binaryDir, "libgeos_c.so.1").getAbsolutePath());
        System.load(new File(binaryDir, "libszip.so.2.1").getAbsolutePath());
        System.load(new File(binaryDir, "libhdf5.so.7.3.0").getAbsolutePath());
        System.load(new File(binaryDir, "libhdf5_hl.so.7.3.0").getAbsolutePath());
        System.load(new File(binaryDir, "libnetcdf.so.7").getAbsolutePath());
        System.load(new File(binaryDir, "libxerces-c-3.1.so").getAbsolutePath());
        System.load(new File(binaryDir, "libodbcinst.so.2").getAbsolutePath());
        System.load(new File(binaryDir, "libodbc.so.2").getAbsolutePath());
        System.load(new File(binaryDir, "libgdal.so").getAbsolutePath());
        System.load(new File(binaryDir, "libpcraster_dal.so").getAbsolutePath());
        System.load(new File(binaryDir, "libboost_math_c99.so.1.57.0").getAbsolutePath());
    }

    /**
     * Returns a fixed XML system license document, which PCRasterScriptLib reads only on Windows
     * and passes to installDevelopersLicense.
     */
    static String getLicenseString()
    {
        return "<?xml version = '1.0' encoding = 'UTF-8'?> <!DOCTYPE systemLicense PUBLIC \"-//PCRaster//Generic\" \"pcraster.dtd\"> <systemLicense>  <licensee value=\"Example Organisation, NL [Site License]\" /> <!-- Jane Example --> <licensedFeature value=\"OptimizerSupport\" />  <licensedFeature value=\"DevelopersLicense\" />  <licensedFeature value=\"EsriSupport\" />  <licensedFeature value=\"SealSupport\" />  <licenseKey value=\"LICENSE_KEY_PLACEHOLDER_1\" />  <licenseKey value=\"LICENSE_KEY_PLACEHOLDER_2\" /> </systemLicense> ";
    }

}
