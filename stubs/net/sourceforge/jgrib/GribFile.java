// Stand-in for jgrib (net.sourceforge.jgrib, GRIB edition 1 decoder; no registry serves it): the
// GRIB imports compile against it, and opening a file is refused with NotSupportedException.
package net.sourceforge.jgrib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class GribFile {

    /**
     * Both constructors always throw NotSupportedException in this stub, unlike jgrib, where they
     * read the GRIB file or stream and index its records.
     */
    public GribFile(String fileName) throws IOException, NoValidGribException, NotSupportedException {
        throw new NotSupportedException("GRIB decoding (jgrib) is not available in this build: " + fileName);
    }

    public GribFile(InputStream in) throws IOException, NoValidGribException, NotSupportedException {
        throw new NotSupportedException("GRIB decoding (jgrib) is not available in this build");
    }

    // No instance is ever made, so the queries below are never reached.

    public GribRecord[] getLightRecords() {
        throw new IllegalStateException("no GRIB file open");
    }

    public String[] getTypeIds() {
        throw new IllegalStateException("no GRIB file open");
    }

    public boolean getIsEnsemble() {
        throw new IllegalStateException("no GRIB file open");
    }

    public boolean getIsControlForecast() {
        throw new IllegalStateException("no GRIB file open");
    }

    public int getMinimumEnsembleNumber() {
        throw new IllegalStateException("no GRIB file open");
    }

    public int getNumberOfEnsembles() {
        throw new IllegalStateException("no GRIB file open");
    }

    public GribRecordGDS[] getGridsForType(int typeId) {
        throw new IllegalStateException("no GRIB file open");
    }

    public int[] getZunitsForTypeGrid(int typeId, GribRecordGDS gds) {
        throw new IllegalStateException("no GRIB file open");
    }

    public GribPDSLevel[] getLevelsForTypeGridUnit(int typeId, GribRecordGDS gds, int levelType) {
        throw new IllegalStateException("no GRIB file open");
    }

    public Date[] getDatesForTypeGridLevel(String typeId, GribRecordGDS gds, GribPDSLevel level) {
        throw new IllegalStateException("no GRIB file open");
    }

    public Date[] getDatesForTypeGridLevel(int typeId, GribRecordGDS gds, GribPDSLevel level, int ensembleNumber) {
        throw new IllegalStateException("no GRIB file open");
    }

    public GribRecord getRecord(String typeId, GribRecordGDS gds, float level, Date date) throws IOException, NoValidGribException {
        throw new IllegalStateException("no GRIB file open");
    }

    public GribRecord getRecord(int typeId, GribRecordGDS gds, float level, Date date, int ensembleNumber) throws IOException, NoValidGribException {
        throw new IllegalStateException("no GRIB file open");
    }

    public GribRecord[] getRecord(int typeId, GribRecordGDS gds, float level) throws IOException, NoValidGribException {
        throw new IllegalStateException("no GRIB file open");
    }
}
