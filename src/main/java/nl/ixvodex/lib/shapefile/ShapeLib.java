package nl.ixvodex.lib.shapefile;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.util.App;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Static wrapper over the native shapefiles library. The calls carry no file handle, so they must
 * run in order: createShapeFile, then writeShapeFile once per shape, then closeShapeFile.
 */
public class ShapeLib {

  /**
   * Shape Lib .dll and native functions
   */
  private static final File SHAPE_LIB_FILE;

  private static final int STR_LEN_PASS = 1;
  private static final int BY_REF = 1;

  private static NativeFunction dll_createShapeFile;
  public static NativeFunction dll_writeShapeFileFloat;

  private static NativeFunction dll_closeShapeFile;

  static {
    // Throwing here fails class initialization, so on any other system every use of ShapeLib
    // raises ExceptionInInitializerError.
    if (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX)
      throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));

    // on windows the Dforrt.dll is loaded before the shapefiles library
    if (SystemUtils.IS_MS_WINDOWS)
      SystemUtils.loadLibrary(new File(App.getBinDir(), "Dforrt.dll"));

    // mapLibraryName gives shapefiles.dll on Windows and libshapefiles.so on Linux. Both are
    // looked up in the bin directory.
    SHAPE_LIB_FILE = new File(App.getBinDir(), System.mapLibraryName("shapefiles"));
    dll_createShapeFile = new NativeFunction(SHAPE_LIB_FILE, "SHAPEFILECREATE", BY_REF, STR_LEN_PASS);
    dll_writeShapeFileFloat = new NativeFunction(SHAPE_LIB_FILE, "_SHAPEFILEWRITE@68", BY_REF, STR_LEN_PASS);    
    dll_closeShapeFile = new NativeFunction(SHAPE_LIB_FILE, "SHAPEFILECLOSE", BY_REF, STR_LEN_PASS);
  }

  private ShapeLib() {}

  public static int createShapeFile(String fileName, String shapeType, String[] fieldNames, String[] fieldType,
      int[] fieldWidth, int[] fieldNumDecimals, int[] fieldNumbers) {
    // One-element array that receives the native return code. ShapeWriter reads 0 as success.
    int[] returncode = new int[1];
    // Check if shapefile can be created
    File file = new File(fileName);
    // Writing a test file first turns an unwritable path into a RuntimeException before the native
    // call is made.
    try {
      FileUtils.writeText(file, "test");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // The result of delete is not checked.
    file.delete(); // remove the test file again, the native library creates the shapefile
    // Now create the shapefile
    dll_createShapeFile.invoke(returncode, fileName, shapeType, fieldNames, fieldType, fieldWidth, fieldNumDecimals,
        new Integer(fieldNames.length), fieldNumbers);
    return returncode[0];
  }

  /**
   * Writes one shape with its attribute values to the currently open shapefile.
   *
   * @param XCoord x coordinates of the vertices
   * @param YCoord y coordinates of the vertices
   * @param stringFieldValues string attribute values
   * @param stringFieldNumbers field numbers of the string attributes
   * @param intFieldValues integer attribute values
   * @param intFieldNumbers field numbers of the integer attributes
   * @param floatFieldValues float attribute values
   * @param floatFieldNumbers field numbers of the float attributes
   * @param doubleFieldValues double attribute values
   * @param doubleFieldNumbers field numbers of the double attributes
   * @return return code of the native library
   */

  public static int writeShapeFile(float[] XCoord, float[] YCoord, String[] stringFieldValues,
      int[] stringFieldNumbers, int[] intFieldValues, int[] intFieldNumbers, float[] floatFieldValues,
      int[] floatFieldNumbers, double[] doubleFieldValues, int[] doubleFieldNumbers) {
    int[] returncode = new int[1];

    int[] nrofVertices = new int[1];
    nrofVertices[0] = XCoord.length;

    int[] nrofStringFields = new int[1];
    int[] nrofIntFields = new int[1];
    int[] nrofFloatFields = new int[1];
    int[] nrofDoubleFields = new int[1];

    // field counts stay 0 for empty value arrays
    if (stringFieldValues.length > 0)
      nrofStringFields[0] = stringFieldValues.length;
    if (intFieldValues.length > 0)
      nrofIntFields[0] = intFieldValues.length;
    if (floatFieldValues.length > 0)
      nrofFloatFields[0] = floatFieldValues.length;
    if (doubleFieldValues.length > 0)
      nrofDoubleFields[0] = doubleFieldValues.length;

    // the first string value is padded to the maximum length of all string values
    if (stringFieldValues.length > 0) {
      stringFieldValues = stringFieldValues.clone();
      int maxLength = 0;
      for (int i = 0; i < stringFieldValues.length; i++) {
        // A null entry throws NullPointerException here.
        int len = stringFieldValues[i].length();
        if (len > maxLength)
          maxLength = len;
      }
      // Example: the values "a" and "abc" make the first value "a" followed by two spaces, length
      // 3.
      stringFieldValues[0] = TextUtils.padRight(stringFieldValues[0], maxLength);
    }

    // Only XCoord.length is passed as the vertex count, so YCoord must hold at least as many
    // values.
    dll_writeShapeFileFloat.invoke(returncode, XCoord, YCoord, new Integer(XCoord.length), stringFieldValues,
        stringFieldNumbers, nrofStringFields, intFieldValues, intFieldNumbers, nrofIntFields, floatFieldValues,
        floatFieldNumbers, nrofFloatFields, doubleFieldValues, doubleFieldNumbers, nrofDoubleFields);

    return returncode[0];
  }

  public static int closeShapeFile() {
    int[] returncode = new int[1];
    dll_closeShapeFile.invoke(returncode);
    return returncode[0];
  }

  /**
   * A Shape Attribute
   */
  public static class ShpAttribute {
    /**
     * number of decimals
     */
    private int decimals;
    /**
     * attribute name
     */
    private String key;
    /**
     * attribute type
     */
    private String type;
    /**
     * attribute value
     */
    private Object value;
    /**
     * field width
     */
    private int width;

    /**
     * Order index in shape file
     */
    private int shpIndex;

    /**
     * The leading space puts every accepted type at an index above 0: STRING at 1 and INTEGER at
     * 8.
     */
    private String allowedFieldTypes = " STRING INTEGER REAL DOUBLE";

    // --- c o n s t r u c t o r ------------------------------------------------------

    public ShpAttribute(String key, String type, int width, int decimals) {
      // Only a type equal to one whole allowed name is accepted.
      if (!Arrays.asList(allowedFieldTypes.trim().split(" ")).contains(type))
        throw new IllegalArgumentException("Field type of " + type + " is not part of allowed type "
            + allowedFieldTypes);

      // set decimals 0 for integer and string
      if (allowedFieldTypes.indexOf(type) == 1 || allowedFieldTypes.indexOf(type) == 8)
        decimals = 0;

      // Seven characters is the longest allowed name, INTEGER. "REAL" becomes "REAL" plus three
      // spaces.
      type = TextUtils.padRight(type, 7);

      // Keys are cut to 10 characters and then padded to exactly 10, so "ID" gets eight trailing
      // spaces.
      if (key.length() > 10)
        key = key.substring(0, 10);
      key = TextUtils.padRight(key, 10);

      this.decimals = decimals;
      this.key = key;
      this.type = type;
      this.width = width;

      this.value = null;
      // Set shp index to indicate not in order on shape process
      shpIndex = -1;
    }

    public int getDecimals() {
      return decimals;
    }

    public String getKey() {
      return key;
    }

    public String getType() {
      return type;
    }

    public Object getValue() {
      return value;
    }

    public int getWidth() {
      return width;
    }

    public int getShpIndex() {
      return shpIndex;
    }
  }
}
