package nl.ixvodex.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

/**
 * A C function in a native library, called through JNA; or a Fortran routine, whose arguments go
 * by reference and whose strings carry hidden lengths.
 */
public class NativeFunction {
    /**
     * Argument passing: every argument by reference, as Fortran expects.
     */
    private static final int BY_REF = 1;
    /**
     * String length passing: each hidden length right after its string.
     */
    private static final int STR_LEN_AFTER_STRING = 1;

    private final Function function;
    private final boolean byReference;
    private final int stringLengthPassing;

    public NativeFunction(String libraryName, String functionName) {
        function = Function.getFunction(libraryName, functionName);
        byReference = false;
        stringLengthPassing = 0;
    }

    /**
     * Binds the function now; a library file without a directory is looked up on the library
     * path. Any other string length passing than 1 appends the hidden lengths after the last
     * argument.
     */
    public NativeFunction(File libraryFile, String functionName, int argumentPassing, int stringLengthPassing) {
        function = NativeLibrary.getInstance(libraryFile.getPath()).getFunction(functionName);
        byReference = argumentPassing == BY_REF;
        this.stringLengthPassing = stringLengthPassing;
    }

    public int invokeInt(Object... args) {
        if (!byReference)
            return function.invokeInt(args);

        List<Object> natives = new ArrayList<>();
        List<Object> lengths = new ArrayList<>();
        Runnable[] copyBacks = new Runnable[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            int length = -1;
            if (arg instanceof Integer) {
                arg = new IntByReference((Integer) arg);
            } else if (arg instanceof Float) {
                arg = new FloatByReference((Float) arg);
            } else if (arg instanceof Double) {
                arg = new DoubleByReference((Double) arg);
            } else if (arg instanceof String) {
                byte[] bytes = ((String) arg).getBytes(StandardCharsets.ISO_8859_1);
                Memory memory = new Memory(bytes.length + 1);
                memory.clear();
                memory.write(0, bytes, 0, bytes.length);
                arg = memory;
                length = bytes.length;
            } else if (arg instanceof StringBuffer) {
                StringBuffer[] buffers = {(StringBuffer) arg};
                int width = Math.max(1, Math.max(buffers[0].capacity(), buffers[0].length()));
                Memory memory = toMemory(buffers, width);
                copyBacks[i] = () -> fromMemory(memory, buffers, width);
                arg = memory;
                length = width;
            } else if (arg instanceof StringBuffer[]) {
                // Fortran character array: every element as wide as the first buffer.
                StringBuffer[] buffers = (StringBuffer[]) arg;
                StringBuffer first = buffers.length == 0 ? null : buffers[0];
                int width = first == null ? 1 : Math.max(1, Math.max(first.capacity(), first.length()));
                Memory memory = toMemory(buffers, width);
                copyBacks[i] = () -> fromMemory(memory, buffers, width);
                arg = memory;
                length = width;
            }
            natives.add(arg);
            if (length >= 0) {
                Object hiddenLength = Native.SIZE_T_SIZE == 8 ? (Object) (long) length : (Object) length;
                if (stringLengthPassing == STR_LEN_AFTER_STRING) natives.add(hiddenLength);
                else lengths.add(hiddenLength);
            }
        }
        natives.addAll(lengths);

        int res = function.invokeInt(natives.toArray());
        for (Runnable copyBack : copyBacks) {
            if (copyBack != null) copyBack.run();
        }
        return res;
    }

    /**
     * The buffers blank-padded to width, one after the other.
     */
    private static Memory toMemory(StringBuffer[] buffers, int width) {
        byte[] bytes = new byte[Math.max(1, width * buffers.length)];
        Arrays.fill(bytes, (byte) ' ');
        for (int i = 0; i < buffers.length; i++) {
            if (buffers[i] == null) continue;
            byte[] text = buffers[i].toString().getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(text, 0, bytes, i * width, Math.min(width, text.length));
        }
        Memory memory = new Memory(bytes.length);
        memory.write(0, bytes, 0, bytes.length);
        return memory;
    }

    /**
     * Each buffer gets its slot back, up to a zero byte, without trailing blanks.
     */
    private static void fromMemory(Memory memory, StringBuffer[] buffers, int width) {
        for (int i = 0; i < buffers.length; i++) {
            byte[] bytes = memory.getByteArray((long) i * width, width);
            int end = 0;
            while (end < width && bytes[end] != 0) end++;
            while (end > 0 && bytes[end - 1] == ' ') end--;
            if (buffers[i] == null) buffers[i] = new StringBuffer(width);
            buffers[i].setLength(0);
            buffers[i].append(new String(bytes, 0, end, StandardCharsets.ISO_8859_1));
        }
    }

    // BufrLib: a C function of a library file, arguments by value as C expects
    public NativeFunction(File libraryFile, String functionName) {
        this(libraryFile, functionName, 0, 0);
    }

    /**
     * ShapeLib: a call whose result is not read. A String[] given by reference goes as a Fortran
     * character array, each element blank-padded to the longest.
     */
    public void invoke(Object... args) {
        Object[] converted = args.clone();
        for (int i = 0; i < converted.length; i++) {
            if (!byReference || !(converted[i] instanceof String[])) continue;
            String[] strings = (String[]) converted[i];
            int width = 1;
            for (String string : strings) width = Math.max(width, string == null ? 0 : string.length());
            StringBuffer[] buffers = new StringBuffer[strings.length];
            for (int j = 0; j < strings.length; j++) buffers[j] = new StringBuffer(width).append(strings[j] == null ? "" : strings[j]);
            converted[i] = buffers;
        }
        invokeInt(converted);
    }

    // S5b (SpatialInterpolationFortranDll, HarmonicComponentsFortranDll): a library by name,
    // looked up on the library path
    public NativeFunction(String libraryName, String functionName, int argumentPassing, int stringLengthPassing) {
        this(new File(libraryName), functionName, argumentPassing, stringLengthPassing);
    }
}
