/*
 * Binds static Java methods directly to functions exported by kernel32.dll through JNA direct
 * mapping. Callers then invoke Windows directory, environment, heap, memory-copy and process
 * functions as plain static calls. Registration happens once in the class initializer, and only
 * when SystemUtils reports Windows.
 */
package nl.ixvodex.util;

import com.sun.jna.FunctionMapper;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class Kernel32Lib {
    static {
        final Map options = new HashMap();
        // Every method name not starting with RtlMoveMemory is looked up unchanged, so each such
        // Java method must carry the exact export name.
        if (SystemUtils.IS_MS_WINDOWS) options.put(Library.OPTION_FUNCTION_MAPPER, new FunctionMapper() {
            @Override
            public String getFunctionName(NativeLibrary library, Method method) {
                final String name = method.getName();
                // the typed array variants are bound to the same native function
                return name.startsWith("RtlMoveMemory") ? "RtlMoveMemory" : name;
            }
        });
        // Native.register binds this class's native methods to the library; off Windows nothing is
        // bound and any call throws UnsatisfiedLinkError.
        if (SystemUtils.IS_MS_WINDOWS) Native.register(NativeLibrary.getInstance("kernel32.dll", options));
    }

    private Kernel32Lib() {
    }

    /**
     * The W-suffixed functions take UTF-16 text, WString for input and char[] buffers whose
     * lengths count characters rather than bytes.
     */
    public static native int GetCurrentDirectoryW(int nBufferLength, char[] lpBuffer);
    public static native int SetCurrentDirectoryW(WString lpPathName);
    public static native int GetShortPathNameW(WString lpszLongPath, char[] lpszShortPath, int cchBuffer);
    public static native Pointer GetCommandLineW();
    public static native int SetEnvironmentVariableW(WString lpName, WString lpValue);
    public static native Pointer HeapAlloc(Pointer hHeap, int dwFlags, int dwBytes);
    public static native int GetLocaleInfoW(int Locale, int LCType, char[] lpLCData, int cchData);
    public static native Pointer HeapReAlloc(Pointer hHeap, int dwFlags, Pointer lpMem, int dwBytes);
    /**
     * The Pointer and float-array variants all copy numBytes bytes, so float counts must be
     * multiplied by four by the caller.
     */
    public static native int RtlMoveMemory(Pointer dest, Pointer src, long numBytes);
    public static native int RtlMoveMemoryToFloatArray(float[] dest, Pointer src, long numBytes);
    public static native int RtlMoveMemoryFromFloatArray(Pointer dest, float[] src, long numBytes);
    public static native int HeapFree(Pointer hHeap, int dwFlags, Pointer lpMem);
    public static native Pointer GetProcessHeap();
    public static native int GetCurrentProcessId();

    public static native int TerminateProcess(Pointer hProcess, int uExitCode);
    public static native Pointer OpenProcess(int dwDesiredAccess, int bInheritHandle, int dwProcessId);
    public static native int CloseHandle(Pointer hObject);
    public static native int SetPriorityClass(Pointer hProcess, int dwPriorityClass);
    /**
     * Each long[] receives one 64-bit FILETIME value written by the call.
     */
    public static native int GetProcessTimes(Pointer hProcess,  long[] lpCreationTime, long[] lpExitTime, long[] lpKernelTime, long[] lpUserTime);
    public static native int GetProcessId(Pointer Process);
    public static native Pointer CreateToolhelp32Snapshot(int dwFlags, int th32ProcessID);
    public static native int Process32First(Pointer hSnapshot, int[] lppe);
    public static native int Process32Next(Pointer hSnapshot, int[] lppe);

    public static native int WaitForSingleObject(Pointer hHandle, int dwMilliseconds);
}
