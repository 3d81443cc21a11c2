package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

/** Matrix set to hold the input look up values. */
public class LookupMatrixSet {
  private String lookUpRowVariableId = ""; // contains the series name to select the xSeries for x axis
  private String lookUpColVariableId = ""; // the same as above, but for y axis
  private LookupMatrix lookUpMatrix = null; // the lookup values in a matrix form
  private LookupMatrix lookUpRow = null;// the vector containing the lookUpRows points
  private LookupMatrix lookUpCol = null; // Optionally the set of lookUpColumns to perform the look up. Could be null depending on type of table
  private String interpolationMethod = "";
  private String extrapolationMethod = "";
  /**
   * This counts calls to addLookUpRow and addLookUpCol, not distinct axes. Calling addLookUpRow
   * twice gives 2.
   */
  private int dimension = 0; // Dimension specify if lookup has one or two variable dependency
  private String emptystr ="";
  /** @return The interpolation method related to this Dependent Matrix Set.*/
  public String getInterpolationMethod() { return interpolationMethod; }
  /**
   * set used interpolation method for the look up table.
   *
   * @param interpolationMethod The interpolation method
   */
  public void setInterpolationMethod(String interpolationMethod) {
    this.interpolationMethod = interpolationMethod;
  }
  /** @param extrapolationMethod The extrapolation method*/
  public void setExtrapolationMethod(String extrapolationMethod) {
    this.extrapolationMethod = extrapolationMethod;
  }
  /** @return the extrapolation method related to this Dependent Matrix Set.*/
  public String getExtrapolationMethod() {
    return extrapolationMethod;
  }

  /**
   * @param row The row to add to the dependent table.
   * @param col The column to add to the dependent table.
   */
  public LookupMatrix add(int row, int col){
    // Each call replaces the previous matrix.
    lookUpMatrix = new LookupMatrix(row, col);
    return lookUpMatrix;
  }

  /**
   * Adds a row vector to the LookupMatrixSet.
   *
   * @param row  The size of the row vector.
   * @param id   The look up row variable id.
   */
  public LookupMatrix addLookUpRow(int row, String id){
    ++dimension;
    lookUpRowVariableId = id;
    lookUpRow = new LookupMatrix(row);
    return lookUpRow;
  }
  /**
   * Adds a column vector to the LookupMatrixSet.
   *
   * @param row  The size of the column vector.
   * @param id   The look up col variable id.
   */
  public LookupMatrix addLookUpCol(int row, String id){
    ++dimension;
    lookUpColVariableId = id;
    lookUpCol = new LookupMatrix(row);
    return lookUpCol;
  }

  /**
   * get lookup row variable identifier
   *
   * @return The look up row variable id
   */
  public String getLookUpRowVariableId(){
    return lookUpRowVariableId;
  }
  /**
   * get look up col variable identifier
   *
   * @return The look up col variable id
   */
  public String getLookUpColVariableId(){
    return lookUpColVariableId;
  }
  /**
   * @return empty by default or the one which has been set if dimension is one.
   */
  public String getLookUpVariableId(){
    // The result is non-empty only when dimension is exactly 1. If the row id is still empty the
    // column id is returned, otherwise the row id.
    String tempStr1 = emptystr;
    if (dimension == 1)
      if(lookUpRowVariableId.compareToIgnoreCase(emptystr)==0)
        tempStr1 = lookUpColVariableId;
      else tempStr1 = lookUpRowVariableId;
    return  tempStr1;
  }
  /**
   * @return The LookupMatrix value.
   */
  public LookupMatrix getLookUpMatrix() {
    return lookUpMatrix;
  }

  /**
   * @return the LookupMatrix row.
   */
  public LookupMatrix getLookUpRow() {
    return lookUpRow;
  }

  /**
   * @return the LookupMatrix column.
   */
  public LookupMatrix getLookUpCol() {
    return lookUpCol;
  }

  /**
   * Returns the lookup value based on predefined lookup matrix values.
   *
   * @param data The value based on which to make the lookup
   * @return The lookup value based on preset vector (row or column)
   */
  public float getLookUpValue(float data) {
    // NaN is rejected with IllegalArgumentException, so callers must filter missing values first.
    if (Float.isNaN(data))
      throw new IllegalArgumentException("parameter should be a valid value");

    // The cast throws ClassCastException if anything other than a Float comes back.
    return (Float) getLookUpValue(new Float(data));
  }

  /**
   * Returns the lookup value based on predefined lookup matrix values.
   *
   * @param data The value based on which to make the lookup
   * @return The lookup value based on preset vector (row or column)
   */
  private Object getLookUpValue(Object data) {
    if (data == null)
      throw new IllegalArgumentException("parameter should be a valid value");

    LookupMatrix lookUpRowColumn = null;

    // The row vector takes precedence when both are set. When neither is set, null is passed as
    // the axis.
    if (lookUpRow != null) {
      lookUpRowColumn = lookUpRow;
    } else if (lookUpCol != null) {
      lookUpRowColumn = lookUpCol;
    }

    return LookupUtils.getLookUpValue(data, lookUpRowColumn, lookUpMatrix, interpolationMethod);
  }

  /**
   * Returns the lookup value based on predefined lookup matrix values.
   *
   * @param xData First parameter series value for look up row vector.
   * @param yData Second parameter series value for look up column vector.
   * @return The interpolate lookup value based on row and column values of the lookup table
   */
  public float getLookUpValue(float xData, float yData) {
    if (Float.isNaN(xData) || Float.isNaN(yData)) throw new IllegalArgumentException("parameter should be a valid value");
    return (Float) getLookUpValue(new Float(xData), new Float(yData));
  }


  /**
   * Returns the lookup value based on predefined lookup matrix values.
   *
   * @param xData First parameter series value for look up row vector.
   * @param yData Second parameter series value for look up column vector.
   * @return The interpolate lookup value based on row and column values of the lookup table
   */
  public Object getLookUpValue(Object xData, Object yData) {
    if (xData == null || yData == null)
      throw new IllegalArgumentException("parameter should be a valid value");

    LookupMatrix lookUpColTmp = null;
    LookupMatrix lookUpRowTmp = null;

    // Both axes are passed only when both exist. If either is missing, both are passed as null.
    if ((lookUpRow != null) && (lookUpCol != null)) {
      lookUpColTmp = lookUpCol;
      lookUpRowTmp = lookUpRow;
    }
    return LookupUtils.getLookUpValue(xData, lookUpRowTmp, yData, lookUpColTmp, lookUpMatrix, interpolationMethod);
  }
  /**
   * @param data         The value based on which to make the lookup
   * @param lookUpColTmp The second lookup argument
   * @return The value on which to perform the look up operation
   */
  private float getLookUpValue(float data, LookupMatrix lookUpColTmp) {
    return (Float) getLookUpValue(new Float(data), lookUpColTmp);
  }


  /**
   * @param data         The value based on which to make the lookup
   * @param lookUpColTmp The second lookup argument
   * @return The value on which to perform the look up operation
   */
  private double getLookUpValue(double data, LookupMatrix lookUpColTmp) {
    return (Double) getLookUpValue(new Double(data), lookUpColTmp);
  }

}
