package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type FileComplexType: the grid files of a map stack, here the
 * pcrgrid choice.
 */
public class FileComplexType implements java.io.Serializable {

    private Pcrgrid _pcrgrid;

    public Pcrgrid getPcrgrid() {
        return this._pcrgrid;
    }

    public void setPcrgrid(final Pcrgrid pcrgrid) {
        this._pcrgrid = pcrgrid;
    }
}
