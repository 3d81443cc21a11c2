package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;

import ncsa.hdf.object.FileFormat;
import ncsa.hdf.object.ScalarDS;
import ncsa.hdf.object.h5.H5File;

/**
 * HDF5 reading of the KNMI HDF5 parsers through hdf-java: a file opened read-only, the values of an image dataset
 * as floats.
 */
final class Hdf5TimeSeriesParserUtils {

    private Hdf5TimeSeriesParserUtils() {
    }

    /**
     * Opens the file read-only; the caller closes it.
     */
    static H5File openH5File(File file) throws Exception {
        FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        H5File res = (H5File) fileFormat.open(file.getAbsolutePath(), FileFormat.READ);
        res.open();
        return res;
    }

    /**
     * The values of the dataset in storage order: 32 bit floats as stored, 8 and 16 bit integers (image pixels) as
     * their value, unsigned ones unsigned (as KnmiHdf5Parser reads UInt8/UInt16).
     */
    static float[] readImageData(ScalarDS dataset) throws Exception {
        Object data = dataset.getData();
        if (data instanceof float[]) return (float[]) data;
        boolean unsigned = dataset.isUnsigned();
        if (data instanceof byte[]) {
            byte[] bytes = (byte[]) data;
            float[] res = new float[bytes.length];
            for (int i = 0; i < res.length; i++) res[i] = unsigned ? bytes[i] & 0xFF : bytes[i];
            return res;
        }
        if (data instanceof short[]) {
            short[] shorts = (short[]) data;
            float[] res = new float[shorts.length];
            for (int i = 0; i < res.length; i++) res[i] = unsigned ? shorts[i] & 0xFFFF : shorts[i];
            return res;
        }
        throw new Exception("Unsupported data type of " + dataset.getFullName() + ": " + dataset.getDatatype().getDatatypeDescription());
    }
}
