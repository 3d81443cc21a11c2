// Stand-in for HEC-DSS (hec.hecmath): the data of one DSS record.
package hec.hecmath;

import hec.io.DataContainer;

public class HecMath {
    private final DataContainer data;

    public HecMath(DataContainer data) {
        this.data = data;
    }

    public DataContainer getData() {
        return data;
    }
}
