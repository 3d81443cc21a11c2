package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type FileComplexType: the grid files of a map stack, here the
 * ascii, pcrgrid or usgs choice.
 */
public class FileComplexType implements java.io.Serializable {

    private Ascii _ascii;

    private Pcrgrid _pcrgrid;

    private Usgs _usgs;

    public Ascii getAscii() {
        return this._ascii;
    }

    public void setAscii(final Ascii ascii) {
        this._ascii = ascii;
    }

    public Usgs getUsgs() {
        return this._usgs;
    }

    public void setUsgs(final Usgs usgs) {
        this._usgs = usgs;
    }

    public Pcrgrid getPcrgrid() {
        return this._pcrgrid;
    }

    public void setPcrgrid(final Pcrgrid pcrgrid) {
        this._pcrgrid = pcrgrid;
    }
}
