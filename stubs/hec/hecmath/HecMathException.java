// Stand-in for HEC-DSS (hec.hecmath): reading or computing a record failed.
package hec.hecmath;

public class HecMathException extends Exception {
    public HecMathException(String message) {
        super(message);
    }
}
