/*
 * Writes AVI video files through native functions in AviMovieMaker.dll, so it works only on
 * Windows. The static block binds each DLL function by name once. A constructor deletes any
 * existing file and creates the AVI, keeping the native handle. Frames then come either from pixel
 * arrays (width and height constructor) or from capturing a window or the desktop (window
 * constructor). close releases the handle, and finalize calls it as a fallback. Each nonzero
 * native result becomes an IOException whose text comes from getErrorMessage.
 */
package nl.ixvodex.lib.avimoviemaker;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.GridUtils;

public class AviWriter {

    private static final File LIB_FILE;
    private static final NativeFunction DLL_CREATE_AVI;
    private static final NativeFunction DLL_CLOSE_AVI;
    private static final NativeFunction DLL_ADD_AVI_FRAME_H_WND;
    private static final NativeFunction DLL_ADD_AVI_FRAME_RGB;
    private static final NativeFunction DLL_FORMAT_AVI_MESSAGE;
    private static final NativeFunction DLL_GET_DESKTOP_WINDOW;

    static {
        // Throwing here makes class initialization fail, so any use of the class on another system
        // ends in an error.
        if (!SystemUtils.IS_MS_WINDOWS) throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        LIB_FILE = new File(App.getBinDir(), "AviMovieMaker.dll");

        // The @16 suffix is the stdcall byte count of the arguments: four 4-byte values (handle
        // buffer, path, duration, 0) make 16.
        DLL_CREATE_AVI = new NativeFunction(LIB_FILE, "_CreateAvi@16");
        DLL_CLOSE_AVI = new NativeFunction(LIB_FILE, "_CloseAvi@4");
        DLL_ADD_AVI_FRAME_H_WND = new NativeFunction(LIB_FILE, "_AddAviFrameHWnd@12");
        DLL_ADD_AVI_FRAME_RGB = new NativeFunction(LIB_FILE, "_AddAviFrameRgb@16");
        DLL_FORMAT_AVI_MESSAGE = new NativeFunction(LIB_FILE, "_FormatAviMessage@12");
        DLL_GET_DESKTOP_WINDOW = new NativeFunction("user32", "GetDesktopWindow");
    }

    private final File file;
    private int handle;
    private int hWnd;
    private boolean captureMouseCursor;
    private int width;
    private int height;

    public AviWriter(File file, long frameDurationMilllis, Window window, boolean captureMouseCursor) throws IOException {
        this.file = file;
        this.captureMouseCursor = captureMouseCursor;
        // The file is deleted and then checked, so a locked or read-only file makes the
        // constructor fail rather than write into the old file.
        this.file.delete();
        if (file.exists()) throw new IOException("Can not delete " + file);
        // A one-element array acts as an out-parameter through which the native call returns the
        // new handle.
        int[] handleBuffer = new int[1];
        int res = DLL_CREATE_AVI.invokeInt(handleBuffer, file.getPath(), (int) frameDurationMilllis, 0);
        if (res != 0) throw new IOException("Can not create Avi ;" + getErrorMessage(res) + " " + file);
        handle = handleBuffer[0];
        // With no window given, frames are captured from the whole desktop.
        hWnd = window != null ? WindowUtils.getHWnd(window) : DLL_GET_DESKTOP_WINDOW.invokeInt();
        assert handle != 0;
    }

    /**
     * This constructor leaves hWnd at 0 and captureMouseCursor false, so it is meant for
     * addFrame(int[]), which uses width and height.
     */
    public AviWriter(File file, long frameDurationMilllis, int width, int height) throws IOException {
        this.file = file;
        this.file.delete();
        if (file.exists()) throw new IOException("Can not delete " + file);
        int[] handleBuffer = new int[1];
        int res = DLL_CREATE_AVI.invokeInt(handleBuffer, file.getPath(), (int) frameDurationMilllis, 0);
        if (res != 0) throw new IOException("Can not create Avi ;" + getErrorMessage(res) + " " + file);
        handle = handleBuffer[0];
        this.width = width;
        this.height = height;
        assert handle != 0;
    }

    public void addFrame(int[] pixels) throws IOException {
        // The rows of the caller's array are flipped in place, so the array is changed after the
        // call.
        GridUtils.flipRows(pixels, width, height);
        int res = DLL_ADD_AVI_FRAME_RGB.invokeInt((handle), pixels, width, height);
        if (res != 0) throw new IOException("Can not add frame ;" + getErrorMessage(res) + " " + file);
    }

    public void addFrame() throws IOException {
        int mouse = captureMouseCursor ? 1 : 0;
        int res = DLL_ADD_AVI_FRAME_H_WND.invokeInt((handle), (hWnd), mouse);
        if (res != 0) throw new IOException("Can not add frame ;" + getErrorMessage(res) + " " + file);
    }

    public void close() throws IOException {
        // A handle of 0 marks the writer as closed, so repeated close calls and finalize after
        // close do nothing.
        if (handle == 0) return;
        int res = DLL_CLOSE_AVI.invokeInt((handle));
        if (res != 0) throw new IOException("Can not close avi ;" + getErrorMessage(res) + " " + file);
        // The handle is cleared only after a successful close, so after a failure finalize will
        // try again.
        handle = 0;
    }

    protected void finalize() {
        try {
            close();
        } catch (IOException e) {
            // best effort
        }
    }

    public File getFile() {
        return file;
    }

    public String getErrorMessage(int errorCode) throws IOException {
        StringBuffer message = new StringBuffer(100);
        // The native call fills the buffer up to its capacity of 100 and returns the length
        // written; 0 gives a fallback such as "Error code 5".
        int len = DLL_FORMAT_AVI_MESSAGE.invokeInt(errorCode, message, message.capacity());
        if (len == 0) message.append("Error code " + errorCode);
        return message.toString();
    }

}
