// Stand-in for HEC-DSS (hec.hecmath): an open DSS file; DSS.open refuses, so none is ever made.
package hec.hecmath;

import java.util.Vector;

public abstract class DSSFile {

    public abstract Vector<String> getCatalogedPathnames();

    public abstract HecMath read(String pathname) throws HecMathException;

    public abstract void close();
}
