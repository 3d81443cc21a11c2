/*
 * Checked exception that carries an error message and, optionally, the throwable that caused it.
 */
package nl.ixvodex.fews.adapter.calibration;

public class CalibrationException
    extends Exception {

  public CalibrationException(String error) {
    // Delegates with a null cause, so getCause() returns null for this form.
    this(error, null);
  }

  public CalibrationException(String error, Throwable cause) {
    super(error, cause);
  }

}
