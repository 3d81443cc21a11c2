/*
 * Binds kernel32 functions as static native methods through JNA direct mapping, registering them
 * only when running on Windows, and derives a file identity string from a file's volume serial
 * number and file index. The static initializer builds the library options, including a function
 * mapper that sends both float array copy variants to the one native RtlMoveMemory, and then
 * registers this class against kernel32.dll. On other platforms the natives stay unbound, so
 * calling one there throws UnsatisfiedLinkError. getUniqueFileId opens a handle, reads that
 * handle's file information and closes the handle in a finally block.
 */
package nl.ixvodex.util;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.StdCallFunctionMapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.NoSuchFileException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Kernel32Lib {

    /**
     * Windows access right for the dwDesiredAccess argument of OpenProcess; a process handle needs
     * it before SetPriorityClass can change that process's priority.
     */
    public static final int PROCESS_SET_INFORMATION = 0x200;


    /**
     * The W functions take UTF-16 text: a WString passes an input string, and a char array
     * receives output, with buffer lengths counted in chars rather than bytes.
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
     * Copies length bytes from source to destination; the two float array variants below reach
     * this same native function through the mapper in the static block, so JNA can marshal a Java
     * float array as one side of the copy.
     */
    public static native int RtlMoveMemory(Pointer destination, Pointer source, long length);
    public static native int RtlMoveMemoryToFloatArray(float[] destination, Pointer source, long length);
    public static native int RtlMoveMemoryFromFloatArray(Pointer destination, float[] source, long length);
    public static native int HeapFree(Pointer hHeap, int dwFlags, Pointer lpMem);
    public static native Pointer GetProcessHeap();
    public static native int GetCurrentProcessId();
    public static native int TerminateProcess(Pointer hProcess, int uExitCode);
    public static native Pointer OpenProcess(int dwDesiredAccess, int bInheritHandle, int dwProcessId);
    public static native int CloseHandle(Pointer hObject);
    /**
     * Each long array receives one 64-bit FILETIME value in its first element.
     */
    public static native int GetProcessTimes(Pointer hProcess,
            long[] lpCreationTime, long[] lpExitTime,
            long[] lpKernelTime, long[] lpUserTime);
    public static native int GetProcessId(Pointer hProcess);
    public static native Pointer CreateToolhelp32Snapshot(int dwFlags,int th32ProcessID);
    /**
     * The int array is passed as the PROCESSENTRY32 buffer; as Windows requires, its first element
     * must hold the structure size in bytes before the first call.
     */
    public static native int Process32First(Pointer hSnapshot, int[] lppe);
    public static native int Process32Next(Pointer hSnapshot, int[] lppe);
    public static native int WaitForSingleObject(Pointer hHandle, int dwMilliseconds);
    public static native int SetPriorityClass(Pointer hProcess, int dwPriorityClass);




    static {

        Map<String, Object> options = new HashMap<>();

        // the float array variants are mapped onto the native RtlMoveMemory
        if (SystemUtils.IS_MS_WINDOWS)
            options.put(Library.OPTION_FUNCTION_MAPPER, new StdCallFunctionMapper() {
                // Only the two names listed here are renamed; every other method keeps its Java
                // name as the exported symbol.
                HashMap<String, String> map = new HashMap<String, String>() {{
                    put("RtlMoveMemoryToFloatArray", "RtlMoveMemory");
                    put("RtlMoveMemoryFromFloatArray", "RtlMoveMemory");
                }};

                // The override never calls the superclass, so no stdcall name decoration is added;
                // kernel32 is searched for the plain name or its alias.
                public String getFunctionName(NativeLibrary library, Method method) {
                    String name = method.getName();
                    if (map.get(name) == null)
                        return name;

                    return map.get(name);
                }
            });

        // Native.register binds every native method of the calling class, including
        // GetFileInformationByHandle declared further down; it runs once, in class initialization,
        // before any of those methods can be called.
        if (SystemUtils.IS_MS_WINDOWS)
            Native.register(NativeLibrary.getInstance("kernel32.dll", options));
    }

    private Kernel32Lib() {
    }

    /**
     * Java mirror of the Win32 structure; JNA lays out memory in the order getFieldOrder returns,
     * so that list must keep matching the native field order.
     */
    public static class BY_HANDLE_FILE_INFORMATION extends Structure {

        public WinDef.DWORD dwFileAttributes;
        public WinBase.FILETIME ftCreationTime;
        public WinBase.FILETIME ftLastAccessTime;
        public WinBase.FILETIME ftLastWriteTime;
        public WinDef.DWORD dwVolumeSerialNumber;
        public WinDef.DWORD nFileSizeHigh;
        public WinDef.DWORD nFileSizeLow;
        public WinDef.DWORD nNumberOfLinks;
        public WinDef.DWORD nFileIndexHigh;
        public WinDef.DWORD nFileIndexLow;
        @Override public List<String> getFieldOrder() { return Arrays.asList("dwFileAttributes","ftCreationTime","ftLastAccessTime","ftLastWriteTime","dwVolumeSerialNumber","nFileSizeHigh","nFileSizeLow","nNumberOfLinks","nFileIndexHigh","nFileIndexLow"); }

    }

    public static native boolean GetFileInformationByHandle(WinNT.HANDLE hFile, BY_HANDLE_FILE_INFORMATION lpFileInformation);

    /**
     * Throws NoSuchFileException when the file is absent and returns null when no handle is
     * obtained or its file information cannot be read. Two paths to the same file give the same id.
     */
    public static String getUniqueFileId(File file) throws IOException {
        if (!file.exists())
            throw new NoSuchFileException(file.getAbsolutePath());
        BY_HANDLE_FILE_INFORMATION info = new BY_HANDLE_FILE_INFORMATION();
        // A desired access of 0 requests no read or write rights; that is enough to query metadata
        // with GetFileInformationByHandle.
        WinNT.HANDLE h = Kernel32.INSTANCE.CreateFile(file.getAbsolutePath(), 0, 0, null, WinNT.OPEN_EXISTING, WinNT.FILE_ATTRIBUTE_NORMAL, null);
        // A hash code of 0 is taken to mean a null handle; that case and INVALID_HANDLE_VALUE both
        // give null without closing anything.
        if (h.hashCode() == 0 || WinBase.INVALID_HANDLE_VALUE.equals(h)) {
            return null;
        }

        try {
            if (!Kernel32Lib.GetFileInformationByHandle(h, info))
                return null;
            // file index and volume serial number together identify the file
            String id = info.nFileIndexHigh + info.nFileIndexLow.toString() + Integer.toHexString(info.dwVolumeSerialNumber.intValue());
            // For example file index high 1, low 234 and volume serial 0x1A2B give "1" + "234" +
            // "1a2b" = "12341a2b": DWORD prints as decimal, while the serial is printed as
            // unsigned hex.
            return id;
        } finally {
            // Runs on every path after a valid handle is obtained, including the null return when
            // the information query fails.
            Kernel32.INSTANCE.CloseHandle(h);
        }
    }
}
