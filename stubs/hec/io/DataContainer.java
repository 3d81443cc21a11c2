// Stand-in for HEC-DSS (hec.io): the data of a DSS record, with its full pathname.
package hec.io;

public class DataContainer {
    public String fullName = "";
}
