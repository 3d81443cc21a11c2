/*
 * Shares a system time between instances through one small NetCDF file holding a scalar double
 * "millis" and a 200-character "regionId". The master member owns the file: initSystemTimeFile
 * deletes it, recreates it and writes 0, and updateSystemTimeFile rewrites both values. Non-master
 * members read the time with readMillisFromSystemTimeFile. Any member can call
 * checkWaterCoachInstance to see whether another region wrote the file. I/O failures are logged
 * and turned into results such as Long.MIN_VALUE or null instead of being thrown.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

public final class MultipleSystemMember
{

    private static final Logger log = LogManager.getLogger(MultipleSystemMember.class);

    /**
     * Placeholder with a null region id and file. Every public file method returns early for it,
     * either directly or through the methods it calls.
     */
    public static final MultipleSystemMember NONE = new MultipleSystemMember();

    private final String  regionId;
    private final File    systemTimeFile;

    /**
     * Sets the role: only the master writes the file, and only a non-master reads the millis from
     * it.
     */
    private boolean master = false;

    private MultipleSystemMember()
    {
        regionId = null;
        systemTimeFile = null;
    }

    public MultipleSystemMember(final String regionId, final File systemTimeFile)
    {
        Arguments.require.notNullAndNotEmpty(regionId)
                         .notNull(systemTimeFile);
        this.regionId = regionId;
        this.systemTimeFile = systemTimeFile;

        // An IOException from the length check is logged, not rethrown, so the member is still
        // created.
        try
        {
            NetcdfUtils.validateNetcdfFileLength(systemTimeFile.getCanonicalPath());
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    public void setMaster(final boolean master)
    {
        this.master = master;
    }

    public boolean isMaster()
    {
        return master;
    }

    public File getSystemTimeFile()
    {
        return systemTimeFile;
    }

    /**
     * Non-masters return at once. For the master, the old file is removed before a fresh layout is
     * defined, and writing 0 leaves readers a valid millis value straight away.
     */
    public void initSystemTimeFile()
    {
        if (!master)
        {
            return;
        }
        deleteSystemTimeFile();
        createSystemTimeFile();
        updateSystemTimeFile(0);
    }

    public void deleteSystemTimeFile()
    {
        if (this == NONE)
        {
            return;
        }
        if (!master)
        {
            return;
        }
        try
        {
            FileUtils.deleteIfExists(systemTimeFile);
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    public void createSystemTimeFile()
    {
        if (this == NONE)
        {
            return;
        }
        NetcdfFileWriteable dataFile = null;
        try
        {
            dataFile = NetcdfFileWriteable.createNew(systemTimeFile.getPath(), false);

            // "millis" has no dimensions, so it is a scalar. "regionId" is a char array over the
            // fixed "length" dimension of 200.
            dataFile.addVariable("millis", DataType.DOUBLE, new ArrayList<Dimension>());

            final Dimension lengthDimension = dataFile.addDimension("length", 200);

            final List<Dimension> scalarDimensionList = new ArrayList<Dimension>();
            scalarDimensionList.add(lengthDimension);
            dataFile.addVariable("regionId", DataType.CHAR, scalarDimensionList);

            // This writes only the layout; values are filled in later by updateSystemTimeFile.
            dataFile.create();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }
        finally
        {
            // Closing is attempted even after a failure, and a close error is logged on its own.
            try
            {
                if (dataFile != null)
                {
                    dataFile.close();
                }
            }
            catch (IOException e)
            {
                log.error(e.getMessage(), e);
            }
        }
    }

    public void updateSystemTimeFile(final long millis)
    {
        if (this == NONE)
        {
            return;
        }
        if (!master)
        {
            return;
        }
        NetcdfFileWriteable dataFile = null;
        try
        {
            // If the file does not exist yet, opening fails, the exception is logged and nothing
            // is written.
            dataFile = NetcdfFileWriteable.openExisting(systemTimeFile.getPath(), false);

            ArrayDouble.D0 a = new ArrayDouble.D0();
            a.set(millis);
            dataFile.write("millis", a);

            // The buffer length of 200 matches the "length" dimension that createSystemTimeFile
            // defines for "regionId".
            ArrayChar stringArray = new ArrayChar.D1(200);
            stringArray.setString(regionId);
            dataFile.write("regionId", stringArray);
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }
        finally
        {
            try
            {
                if (dataFile != null)
                {
                    dataFile.close();
                }
            }
            catch (IOException e)
            {
                log.error(e.getMessage(), e);
            }
        }
    }

    public long readMillisFromSystemTimeFile()
    {
        if (this == NONE)
        {
            return Long.MIN_VALUE;
        }
        // Long.MIN_VALUE is returned for NONE, for the master (which writes rather than reads),
        // for a missing file and for any read error, so callers must treat it as "no time
        // available".
        if (master)
        {
            return Long.MIN_VALUE;
        }
        if (!FileUtils.exists(systemTimeFile))
        {
            return Long.MIN_VALUE;
        }

        NetcdfFile ncFile = null;
        try
        {
            ncFile = NetcdfFile.open(systemTimeFile.getAbsolutePath());

            Variable millisVariable = ncFile.findVariable("millis");
            // The stored double is truncated to a long.
            return (long) millisVariable.readScalarDouble();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            return Long.MIN_VALUE;
        }
        finally
        {
            try
            {
                if (ncFile != null)
                {
                    ncFile.close();
                }
            }
            catch (IOException e)
            {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the stored region id only when it differs from this member's own, meaning another
     * region wrote the file. Returns null on a match, when the file is absent, or when reading
     * fails. Unlike the millis read, this check also runs for the master.
     */
    public String checkWaterCoachInstance()
    {
        if (this == NONE)
        {
            return null;
        }
        if (!FileUtils.exists(systemTimeFile))
        {
            return null;
        }
        try
        {
            final String foundRegionId = readRegionIdFromSystemTimeFile();
            // A failed read yields null from the helper, which never equals regionId, so that case
            // also ends in null.
            return regionId.equals(foundRegionId) ? null : foundRegionId;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    private String readRegionIdFromSystemTimeFile()
    {

        NetcdfFile ncFile = null;
        try
        {
            ncFile = NetcdfFile.open(systemTimeFile.getAbsolutePath());

            Variable regionIdVariable = ncFile.findVariable("regionId");
            return regionIdVariable.readScalarString();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            return null;
        }
        finally
        {
            try
            {
                if (ncFile != null)
                {
                    ncFile.close();
                }
            }
            catch (IOException e)
            {
                log.error(e.getMessage(), e);
            }
        }
    }
}
