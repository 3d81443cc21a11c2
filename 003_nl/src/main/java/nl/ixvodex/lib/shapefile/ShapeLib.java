/*
 * Binds three native shapefile routines through JNA and wraps them in Java calls that create a
 * shapefile, write a shape with its attributes, and close it. The static block loads the native
 * library on Linux, rejects every other system, and registers the native methods through a
 * function mapper. The intended order is createShapeFile, then writeShapeFile, then
 * closeShapeFile. The Java wrappers share no fields; each one passes a fresh by-reference int and
 * returns what that int holds afterwards, not the routine's own return value. ShpAttribute pads a
 * field description to the same key and type widths that createShapeFile packs.
 */
package nl.ixvodex.lib.shapefile;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallFunctionMapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FortranStringArray;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Wrapper for creating a shape file.
 */
@Deprecated
public class ShapeLib {
  
    static {
        // Only Linux gets past these checks. Windows and any other system fail class
        // initialisation: the UnsupportedOperationException surfaces wrapped in
        // ExceptionInInitializerError, so no method of ShapeLib can be used there.
        if(SystemUtils.IS_MS_WINDOWS||SystemUtils.IS_LINUX){
            if(SystemUtils.IS_MS_WINDOWS){
                throw new UnsupportedOperationException("Not implemented for 64 bit "+System.getProperty("os.name"));
            }
        }else {
            throw new UnsupportedOperationException("Not implemented for "+System.getProperty("os.name"));
        }
        
        File dllFile = new File(SystemUtils.loadLibrary(ShapeLib.class.getClassLoader(), "shapefiles"));
        if(SystemUtils.IS_MS_WINDOWS){
            dllFile = new File(SystemUtils.loadLibrary(ShapeLib.class.getClassLoader(), "Shapefiles_x64"));
        }
        final Map options = new HashMap();
        // The mapper looks each Java native method name up in map and falls back to the Java name,
        // so on Linux all three functions bind by their plain upper-case names.
        options.put(Library.OPTION_FUNCTION_MAPPER, new StdCallFunctionMapper() {

            HashMap<String,String> map = new HashMap<String,String>() {{
                if(SystemUtils.IS_MS_WINDOWS){
                    put("SHAPEFILEWRITE", "_SHAPEFILEWRITE@68");
                }
            }};

            @Override
            public String getFunctionName(NativeLibrary library, Method method) {
                String methodName = map.get(method.getName());
                if (methodName == null) {
                    methodName = method.getName();
                }
                return methodName;
            }

        });
        NativeLibrary dll = NativeLibrary.getInstance(dllFile.getAbsolutePath(), options);
        // register binds every static native method of this class to the loaded library, so none
        // of them can be called before this block completes.
        Native.register(dll);
    }
    
    public static native int SHAPEFILECREATE(IntByReference iShp,
                                      byte[] filNam, int filNamLen,
                                      byte[] otherFile, int otherFileLen, 
                                      byte[] fldNam, int fldNamLen,
                                      byte[] namFld, int namFldLen, 
                                      int[] iWidth, int[] iDec,
                                      IntByReference iNbrFld,
                                      int[] iFout
                                      );

    public static native int SHAPEFILEWRITE(IntByReference iShp,
                                     float[] pntX, float[] pntY, IntByReference iNbrPoints,
                                     byte[] namAtt, int namAttLen, int[] idx,
                                     int[] lngNames, int[] typText,
                                     int[] lngText, int[] typLngText,
                                     float[] values, int[] idxV, int[] lngData,
                                     double[] dyValues, int[] idxD, int[] lngDyData
                                     );

    public static native int SHAPEFILECLOSE(IntByReference iShp );


    private ShapeLib() {
    }

    /**
     * Creates a shape file at the given <code>path</code>, with attribute names <code>namAtt</code> (at most 10 characters)
     * and attribute types <code>typAtt</code> (at most 7 characters).
     *
     * @return the value returned by the native library in its first argument
     */
    public static int createShapeFile(String path, String prjPath, String[] namAtt, String[] typAtt, int[] iWidth, int[] iDec, int[] iFout) {
        // The native routine reports through this reference. It starts at 1, and the method
        // returns whatever it holds after the call.
        final IntByReference outInt = new IntByReference(1);
        File file = new File(path);
        try {
          // Writing and then deleting a probe file makes an unwritable path fail as a
          // RuntimeException wrapping the IOException, before any native call is made.
          FileUtils.writeText(file, "test");
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
        file.delete();

        // These widths are passed as the per-record lengths of the packed name and type arrays.
        // They match the padding that ShpAttribute applies to keys and types.
        final int maxNameLen = 10;
        final int maxTypeLen = 7;

        final FortranStringArray namesAtt = new FortranStringArray(namAtt.length, maxNameLen, namAtt);
        final FortranStringArray typesAtt = new FortranStringArray(typAtt.length, maxTypeLen, typAtt);

        // Each string goes over as a byte array plus a separate length, and for the paths that
        // length is the char count. The field count sent is namAtt.length, so typAtt, iWidth and
        // iDec need at least that many entries.
        SHAPEFILECREATE(
        outInt,
        Native.toByteArray(path),
        path.length(),
        Native.toByteArray(prjPath),
        prjPath.length(),
        namesAtt.getBytes(),
        maxNameLen,
        typesAtt.getBytes(),
        maxTypeLen,
        iWidth,
        iDec,
        new IntByReference(namAtt.length),
        iFout
        );

        return outInt.getValue();
    }

    public static int writeShapeFile(float[] pntX, float[] pntY, String[] namAtt, int[] IAtt, int[] typAtt, int[] iWidth, float[] valueF, int[] iNValF, double[] valueD, int[] iNValD) {
        final IntByReference outInt = new IntByReference(1);

        // Counts travel as one-element arrays so that the native routine receives them by
        // reference. An empty input array gives a count of 0.
        final int[] nPoint = new int[1]; nPoint[0] = pntX.length;
        final int[] attNamLen = new int[1]; attNamLen[0] = 0;
        final int[] typAttLen = new int[1]; typAttLen[0] = 0;
        final int[] valFloatLen = new int[1]; valFloatLen[0] = 0;
        final int[] valDoubleLen = new int[1]; valDoubleLen[0] = 0;

        if(namAtt.length>0){
            attNamLen[0] = namAtt.length;
        }
        if(typAtt.length>0){
            typAttLen[0] = typAtt.length;
        }
        if(valueF.length>0){
            valFloatLen[0] = valueF.length;
        }
        if(valueD.length>0){
            valDoubleLen[0] = valueD.length;
        }

        // maxNameLen becomes the length of the longest name and serves as the record width, and
        // only element 0 is padded to it. For example, {"A","DEPTH"} gives a width of 5, and "A"
        // is padded to length 5. With no names the width stays 0.
        int maxNameLen = 0;
        if(namAtt.length>0){
            namAtt = Clasz.strings.copyOfArray(namAtt);
            for (int iAtt = 0; iAtt < namAtt.length; iAtt++) {
                String att = namAtt[iAtt];
                int l = att.length();
                if(l>maxNameLen){
                    maxNameLen=l;
                }
            }
            namAtt[0] = TextUtils.padRight(namAtt[0], maxNameLen);
        }

        final FortranStringArray namesAtt = new FortranStringArray(namAtt.length, maxNameLen, namAtt);

        // Arguments match the native signature by position. attNamLen fills lngNames, typAtt fills
        // typText, iWidth fills lngText and typAttLen fills typLngText, and each value array is
        // followed by its index array and its count.
        SHAPEFILEWRITE(
            outInt,
            pntX,
            pntY,
            new IntByReference(pntX.length),
            namesAtt.getBytes(),
            namesAtt.getBytes().length,
            IAtt,
            attNamLen,
            typAtt,
            iWidth,
            typAttLen,
            valueF,
            iNValF,
            valFloatLen,
            valueD,
            iNValD,
            valDoubleLen
            );

        return outInt.getValue();
    }

    public static int closeShapeFile() {
        // The status starts at 1, and whatever the native close leaves in it is returned.
        final IntByReference outInt = new IntByReference(1);
        SHAPEFILECLOSE(outInt);
        return outInt.getValue();
    }
    
    
    public static class ShpAttribute {
        private int decimals;
        private String key;
        private String type;
        private Object value;
        private int width;
        private int shpIndex;
        /**
         * The leading space keeps every accepted type at index 1 or later, so an indexOf of 0 or
         * -1 is rejected. STRING starts at 1, INTEGER at 8, REAL at 16 and DOUBLE at 21.
         */
        private String allowedFieldTypes = " STRING INTEGER REAL DOUBLE";

        public ShpAttribute(String key, String type, int width, int decimals) {
            int indexOf = allowedFieldTypes.indexOf(type);
            if (indexOf<=0) {
                throw new IllegalArgumentException("Field type of " + type + " is not part of allowed type "+allowedFieldTypes);
            }
            // Index 1 is STRING and index 8 is INTEGER. For these two types the decimals argument
            // is overridden with 0.
            if (indexOf==1 || indexOf==8) {
                decimals = 0;
            }
            // The type is padded to 7 characters, and the key is cut and then padded to 10,
            // matching the record widths used in createShapeFile. For example, "WATERLEVEL_X"
            // becomes "WATERLEVEL".
            type = TextUtils.padRight(type,7);
            if(key.length()>10){
                key = key.substring(0,10); 
            }
            key = TextUtils.padRight(key,10);
            
            this.decimals = decimals;
            this.key = key;
            this.type = type;
            this.width = width;
            this.value = null;
            
            // the attribute index within the shape file.
            this.shpIndex = -1;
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
