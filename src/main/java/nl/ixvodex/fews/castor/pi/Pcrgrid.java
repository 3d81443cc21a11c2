package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI element pcrgrid: the file name pattern of the PCRaster grids of a map
 * stack; its '?' characters are replaced by the number of each time.
 */
public class Pcrgrid implements java.io.Serializable {

    private String _file;

    public String getFile() {
        return this._file;
    }

    public void setFile(final String file) {
        this._file = file;
    }
}
