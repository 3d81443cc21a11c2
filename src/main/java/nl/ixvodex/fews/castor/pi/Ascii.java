package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI element ascii: the file name pattern of the ESRI ASCII grids of a map
 * stack; its '?' characters are replaced by the number of each time.
 */
public class Ascii implements java.io.Serializable {

    private String _file;

    public String getFile() {
        return this._file;
    }

    public void setFile(final String file) {
        this._file = file;
    }
}
