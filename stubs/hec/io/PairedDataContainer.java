// Stand-in for HEC-DSS (hec.io): a paired data record, e.g. a rating curve.
package hec.io;

public class PairedDataContainer extends DataContainer {
    public int numberOrdinates = 0;
    public double[] xOrdinates = null;
    public double[][] yOrdinates = null;
}
