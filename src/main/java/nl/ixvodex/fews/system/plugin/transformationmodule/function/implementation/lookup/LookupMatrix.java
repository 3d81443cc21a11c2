package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

/** Matrix data type to hold the look up values. */
public class LookupMatrix {
  /**
   * Storage is flat and row-major with 1-based indices. For rows 2 and cols 3, (2,3) maps to 3 +
   * 1*3 = 6, which is array[5].
   */
  private Object[] array;       // one dimension array of Objects to hold columns or rows index values.
  private int initialCapacity;  // allocated size for the look up array to be constructed.
  private int rows = 1;
  private int cols = 1;
  /**
   * @param initialCapacity allocated size for the look up vector or matrix to be constructed.
   */
  public LookupMatrix(int initialCapacity) {
    this.initialCapacity = initialCapacity;
    // A single-size matrix is a column vector: rows equals capacity and cols stays 1.
    rows = this.initialCapacity;
    array = new Object[this.initialCapacity];
  }

  /**
   * Constructs the column vector by given float values
   *
   * @param floatValues The float array values.
   */
  public LookupMatrix(float[] floatValues) {
    this(floatValues.length);
    for (int i = 0; i < rows; i++) {
      setValue(i, floatValues[i]);
    }
  }

  /**
   * @param rows allocated size for row
   * @param cols allocated size for columns
   */
  public LookupMatrix(int rows, int cols) {
    // The delegated constructor sets rows to rows*cols. It is overwritten right after, so the
    // index formula uses the real row count.
    this(rows * cols);
    this.cols = cols;
    this.rows = rows;
  }

  /**
   * @param row The row index.
   * @return The value at vector index 1D for array.
   */
  public Object getValue(int row) {
    // Public getters take 1-based rows, while the public setters take 0-based rows and add 1
    // themselves.
    return getValue(row, 1);
  }

  /**
   * @param row The row index.
   * @param col The column index.
   * @return The value at an intersection of row and column index.
   */
  public Object getValue(int row, int col) {
    return getValue(row, col, 1);
  }

  /**
   * @param row  The row index.
   * @param col  The column index.
   * @param page The dimension index: page, 3e-dim, 4e-dim, etc.
   * @return The value at an intersection of row, column index and dimensions 2 and 3.
   */
  private Object getValue(int row, int col, int page) {
    int capacity = col + (row - 1) * cols + (page - 1) * (cols * rows);
    // An index past the end returns null. A row of 0 gives array[-1] and throws.
    if (capacity <= array.length)
      return array[capacity - 1];
    return null;
  }

  /**
   * @param row The vector row index.
   * @param val The value to be set at a vector pointed location
   */
  private void setValue(int row, Object val) {
    setValue(row, 1, 1, val);
  }

  /**
   * @param row The row index.
   * @param col The column index.
   * @param val The value to be set at a ptr location defined by row, col.
   */
  private void setValue(int row, int col, Object val) {
    setValue(row, col, 1, val);
  }

  /**
   * @param row  The row index.
   * @param col  The column index.
   * @param page The dimension index: page, 3e-dim, 4e-dim, etc.
   * @param val  The value to be set at a ptr location defined by row, column and dimension.
   */
  private void setValue(int row, int col, int page, Object val) {
    int capacity = col + (row - 1) * cols + (page - 1) * (cols * rows);
    // There is no bounds check: an index outside the array throws ArrayIndexOutOfBoundsException.
    array[capacity - 1] = val;
  }


  /** @return The dimension row of the matrix.*/
  public int getRows() {return rows;}

  /** @return The dimension column of the matrix.*/
  public int getCols() {return cols;}

  /** @return The defined capacity of the LookupMatrix data type.*/
  public int getCapacity() {return initialCapacity;}

  /**
   * Sets the value of a float type to an array at vector position specified by row,
   * @param row The vector pointer position.
   * @param data The float value to be set in the vector.
   */
  public void setValue(int row, float data){
    // Floats are stored through their string form, so they end up as Float objects exactly like
    // parsed text.
    setValue(row, 0, Float.toString(data), 8);
  }

  /**
   * Sets the value of a string type to an array at vector position specified by row,
   * @param row The vector pointer position.
   * @param data The string value to be set in the vector.
   */
  public void setValue(int row, String data){
    setValue(row, 0, data, 8);
  }

  /**
   * Sets the value of a string type to an array at vector position specified by row,
   * @param row The vector pointer position.
   * @param data The data type of string value to be set in the vector
   */
  public void setValue(int row, String data, int dataType){
    setValue(row, 0, data, dataType);
  }

  /**
   * Sets the row and column position of the array
   * @param row The vector pointer position.
   * @param col The vector pointer position.
   * @param dataType The data type
   */
  public void setValue(int row, int col, String data, int dataType){
    // The 0-based row and column are shifted to the 1-based indexing used internally.
    setValue(row+1, col+1, getValue(data,dataType));
  }

  /**
   * @param data The string to be converted to an object, according to data type.
   * @param dataType The data type of the input string (8 for float, 1 for double).
   * @return The data type of the string data.
   */
  public static Object getValue(String data, int dataType){
    // "missing" is matched ignoring case and becomes -9999 for types 8 and 1. For any other type
    // the string itself is stored.
    if (data.equalsIgnoreCase("missing") ) {
      if (dataType == 8) return new Float(-9999.0F);
      if (dataType == 1) return new Double(-9999.0);
    }

    // Non-numeric text with type 8 or 1 throws NumberFormatException.
    if (dataType == 8)      return Float.parseFloat(data);
    else if (dataType == 1)  return Double.parseDouble(data);
    else return data;
  }
}
