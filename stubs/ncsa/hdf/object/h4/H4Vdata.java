// Stand-in for the HDF4 objects of hdf-java (ncsa.hdf.object.h4): a Vdata table of an HDF4 file.
// H4File.open refuses, so the file tree holds none; reading refuses too.
package ncsa.hdf.object.h4;

import java.util.List;

import ncsa.hdf.hdflib.HDFException;
import ncsa.hdf.object.CompoundDS;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.Datatype;
import ncsa.hdf.object.FileFormat;
import ncsa.hdf.object.Group;

/**
 * Unlike the hdf-java Vdata, which reads its records through the native HDF4 library, this stub
 * throws HDFException on every read, write, copy and metadata call.
 */
public class H4Vdata extends CompoundDS {
    private static final long serialVersionUID = 1L;

    public H4Vdata(FileFormat fileFormat, String name, String path, long[] oid) {
        super(fileFormat, name, path, oid);
    }

    public H4Vdata(FileFormat fileFormat, String name, String path) {
        this(fileFormat, name, path, null);
    }

    private HDFException noLibrary() {
        return new HDFException("HDF4 Vdata " + getName() + " can not be read: no HDF4 library");
    }

    public void init() {
    }

    public Object read() throws HDFException {
        throw noLibrary();
    }

    public byte[] readBytes() throws HDFException {
        throw noLibrary();
    }

    public void write(Object buf) throws HDFException {
        throw noLibrary();
    }

    public Dataset copy(Group pgroup, String name, long[] dims, Object data) throws Exception {
        throw noLibrary();
    }

    public Datatype getDatatype() {
        return datatype;
    }

    public List getMetadata() throws HDFException {
        throw noLibrary();
    }

    public void writeMetadata(Object info) throws Exception {
        throw noLibrary();
    }

    public void removeMetadata(Object info) throws Exception {
        throw noLibrary();
    }

    public boolean hasAttribute() {
        return false;
    }

    public int open() {
        return -1;
    }

    public void close(int id) {
    }
}
