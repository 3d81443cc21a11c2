// Stand-in for the HDF4 objects of hdf-java (ncsa.hdf.object.h4; the served org.hdfgroup:hdf-java
// 2.6.1 holds the common and HDF5 objects only, and HDF4 needs the native jhdf library): a file
// is recognised by its HDF4 signature, and opening it is refused (open gives -1).
package ncsa.hdf.object.h4;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.tree.TreeNode;

import ncsa.hdf.object.Attribute;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.Datatype;
import ncsa.hdf.object.FileFormat;
import ncsa.hdf.object.Group;
import ncsa.hdf.object.HObject;

public class H4File extends FileFormat {
    private static final long serialVersionUID = 1L;

    /** The first four bytes of an HDF4 file. */
    private static final int HDF4_SIGNATURE = 0x0e031301;

    private final int access;

    public H4File(String fileName, int access) {
        super(fileName);
        this.access = access;
    }

    public H4File(String fileName) {
        this(fileName, READ);
    }

    public String getLibversion() {
        return "HDF4 not available";
    }

    public boolean isThisType(FileFormat fileFormat) {
        return fileFormat instanceof H4File;
    }

    /**
     * True when the file at fileName starts with the HDF4 signature.
     */
    public boolean isThisType(String fileName) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(fileName))) {
            return in.readInt() == HDF4_SIGNATURE;
        } catch (IOException e) {
            return false;
        }
    }

    public FileFormat createInstance(String fileName, int access) throws Exception {
        return new H4File(fileName, access);
    }

    /**
     * -1: the HDF4 library that reads the file is not available.
     */
    public int open() throws Exception {
        return -1;
    }

    public void close() throws Exception {
    }

    /**
     * Null: no file is open.
     */
    public TreeNode getRootNode() {
        return null;
    }

    public HObject get(String path) throws Exception {
        throw new UnsupportedOperationException("HDF4 file " + getPath() + " can not be read: no HDF4 library");
    }

    public Datatype createDatatype(int tclass, int tsize, int torder, int tsign, String name) throws Exception {
        throw new UnsupportedOperationException("HDF4 writing is not available");
    }

    public Datatype createDatatype(int tclass, int tsize, int torder, int tsign) throws Exception {
        throw new UnsupportedOperationException("HDF4 writing is not available");
    }

    public Dataset createScalarDS(String name, Group pgroup, Datatype type, long[] dims, long[] maxdims, long[] chunks, int gzip, Object data) throws Exception {
        throw new UnsupportedOperationException("HDF4 writing is not available");
    }

    public Dataset createImage(String name, Group pgroup, Datatype type, long[] dims, long[] maxdims, long[] chunks, int gzip, int ncomp, int interlace, Object data) throws Exception {
        throw new UnsupportedOperationException("HDF4 writing is not available");
    }

    public Group createGroup(String name, Group parentGroup) throws Exception {
        throw new UnsupportedOperationException("HDF4 writing is not available");
    }

    public HObject createLink(Group parentGroup, String name, HObject currentObj) throws Exception {
        throw new UnsupportedOperationException("HDF4 writing is not available");
    }

    public TreeNode copy(HObject srcObj, Group dstGroup, String dstName) throws Exception {
        throw new UnsupportedOperationException("HDF4 writing is not available");
    }

    public void delete(HObject obj) throws Exception {
        throw new UnsupportedOperationException("HDF4 writing is not available");
    }

    public void writeAttribute(HObject obj, Attribute attr, boolean attrExisted) throws Exception {
        throw new UnsupportedOperationException("HDF4 writing is not available");
    }
}
