/*
 * Represents one desktop in a system where several instances coordinate through a small NetCDF
 * file that holds a scalar "millis" time and a fixed-width "regionId" character variable. A member
 * flagged as master writes the file: initSystemTimeFile deletes it, recreates the empty schema and
 * writes time 0 with the member's region id, and updateSystemTimeFile then rewrites both values.
 * Other members read the time through readMillisFromSystemTimeFile, and any member can compare the
 * stored region id with its own through checkWaterCoachInstance. Writes hold the shared NetCDF
 * write lock and reads do not. The NONE instance has no file, and file errors are logged, giving
 * Long.MIN_VALUE or null instead of an exception.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.None;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/**
 * A WaterCoach desktop in a multiple wc or smt system
 */
public final class MultipleSystemMember implements None {

    private static final Logger log = LogManager.getLogger(MultipleSystemMember.class);

    /**
     * Sentinel built by the private constructor with a null region id and file; the methods test
     * identity against it before touching the file.
     */
    public static final MultipleSystemMember NONE = new MultipleSystemMember();

    /**
     * Number of characters in the "length" dimension that backs the regionId variable, so the id
     * is always written into a char array of this width.
     */
    private static final int REGION_NAME_STRING_LENGTH = 200;

    private final String regionId;
    private final File systemTimeFile;
    /**
     * Only a master deletes, initialises or updates the file, and a master never reads the time
     * back.
     */
    private boolean master = false;


    private MultipleSystemMember() {
        this.regionId = null;
        this.systemTimeFile = null;
    }


    public MultipleSystemMember(final String regionId, final File systemTimeFile) {
        // An empty region id or a null file throws here, before any field is assigned.
        Arguments.require.notNullAndNotEmpty(regionId).notNull(systemTimeFile);
        this.regionId = regionId;
        this.systemTimeFile = systemTimeFile;

        try {
            // An IOException from this check, including one from resolving the canonical path, is
            // only logged, so the member is still constructed.
            NetcdfUtils.validateNetcdfFileLength(systemTimeFile.getCanonicalPath());
        } catch (IOException e) {
            log.error(e);
        }
    }


    public void setMaster(final boolean master) {
        this.master = master;
    }


    public boolean isMaster() {
        return master;
    }


    public File getSystemTimeFile() {
        return systemTimeFile;
    }


    public void initSystemTimeFile() {
        // The order delete, create, write leaves a fresh file whose time is 0 and whose region id
        // is this member's.
        if (!master) return;

        deleteSystemTimeFile();
        createSystemTimeFile();
        updateSystemTimeFile(0);
    }


    public void deleteSystemTimeFile() {
        if (this == NONE) return;

        if (!master) return;

        try {
            FileUtils.deleteIfExists(systemTimeFile);
        } catch (IOException e) {
            log.error(e);
        }
    }


    public void createSystemTimeFile() {
        if (this == NONE) return;

        // The lock is taken before the file is created and, as try-with-resources closes in
        // reverse order, is released only after the file is closed.
        try (AutoLock ae = NetcdfUtils.NC4_WRITE_LOCK.lock();
             NetcdfFileWriteable netCdfFile = NetcdfFileWriteable.createNew(systemTimeFile.getPath(), false)
        ) {
            //scalar number of milliseconds
            netCdfFile.addVariable("millis", DataType.DOUBLE, new ArrayList<>());

            //region name as string value
            Dimension dimension = netCdfFile.addDimension("length", REGION_NAME_STRING_LENGTH);
            // The regionId variable is one-dimensional over the "length" dimension, making it a
            // fixed-width character field.
            ArrayList<Dimension> dimensions = new ArrayList<>();
            dimensions.add(dimension);
            netCdfFile.addVariable("regionId", DataType.CHAR, dimensions);

            // Leaves define mode and writes the header, so both variables must be declared before
            // this call.
            netCdfFile.create();
        } catch (final Exception e) {
            log.error(e);
        }
    }


    public void updateSystemTimeFile(final long systemTimeMillis) {
        if (this == NONE) return;

        if (!master) return;

        try (AutoLock ae = NetcdfUtils.NC4_WRITE_LOCK.lock();
             NetcdfFileWriteable netCdfFile = NetcdfFileWriteable.openExisting(systemTimeFile.getPath(), false)) {

            //write system time
            ArrayDouble.D0 values = new ArrayDouble.D0();
            // The long time is stored as a double, and readMillisFromSystemTimeFile casts it back
            // to long.
            values.set(systemTimeMillis);
            netCdfFile.write("millis", values);

            //write region name
            ArrayChar stringValue = new ArrayChar.D1(REGION_NAME_STRING_LENGTH);
            // The id is placed into the fixed-width array before writing, so the variable always
            // receives exactly REGION_NAME_STRING_LENGTH characters.
            stringValue.setString(regionId);
            netCdfFile.write("regionId", stringValue);
        } catch (final Exception e) {
            log.error(e);
        }
    }


    public long readMillisFromSystemTimeFile() {
        // Long.MIN_VALUE is the "no time available" result for NONE, for a master, for a missing
        // file and for any read error.
        if (this == NONE) return Long.MIN_VALUE;

        if (master) return Long.MIN_VALUE;

        if (!FileUtils.exists(systemTimeFile)) return Long.MIN_VALUE;

        NetcdfFile netcdfFile = null;

        try {
            netcdfFile = NetcdfFile.open(systemTimeFile.getAbsolutePath());
            Variable var = netcdfFile.findVariable("millis");

            // The cast truncates the double toward zero; returning from inside the try still runs
            // the finally block, which closes the file.
            return (long) var.readScalarDouble();
        } catch (Exception e) {
            log.error(e);
        } finally {
            try {
                if (netcdfFile != null) netcdfFile.close();
            } catch (IOException e) {
                log.error(e);
            }
        }

        return Long.MIN_VALUE;
    }


    public String checkWaterCoachInstance() {
        // Null means "no other instance found", which includes NONE, a missing file and an
        // unreadable file.
        if (this == NONE) return null;

        if (!FileUtils.exists(systemTimeFile)) return null;

        try {
            String filesRegionId = readRegionIdFromSystemTimeFile();

            // Returns the file's id only when it differs from this member's; for example own "A"
            // and file "B" gives "B". A failed read yields null, and regionId.equals(null) is
            // false, so the result is then null as well.
            return regionId.equals(filesRegionId) ? null : filesRegionId;
        } catch (Exception e) {
            log.error(e);
        }

        return null;
    }


    /**
     * Opens the file anew on each call and returns null, after logging, when it cannot be opened
     * or read.
     */
    private String readRegionIdFromSystemTimeFile() {
        NetcdfFile netcdfFile = null;

        try {
            netcdfFile = NetcdfFile.open(systemTimeFile.getAbsolutePath());
            Variable var = netcdfFile.findVariable("regionId");

            // Reading a one-dimensional char variable as a scalar string gives the stored id.
            return var.readScalarString();
        } catch (Exception e) {
            log.error(e);
        } finally {
            try {
                if (netcdfFile != null) netcdfFile.close();
            } catch (IOException e) {
                log.error(e);
            }
        }

        return null;
    }


    public boolean isNone() {
        return this == NONE;
    }

}
