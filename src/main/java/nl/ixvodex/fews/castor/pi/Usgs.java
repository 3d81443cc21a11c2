package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI element usgs: the band interleaved (.bil) data file of a map stack and
 * its header (.hdr) file.
 */
public class Usgs implements java.io.Serializable {

    private String _file;

    private String _header;

    public String getFile() {
        return this._file;
    }

    public void setFile(final String file) {
        this._file = file;
    }

    public String getHeader() {
        return this._header;
    }

    public void setHeader(final String header) {
        this._header = header;
    }
}
