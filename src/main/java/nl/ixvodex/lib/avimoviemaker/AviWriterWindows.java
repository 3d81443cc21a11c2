/*
 * Writes AVI files on Windows through native functions in a DLL in the application's bin
 * directory. The open movie is identified by an integer handle that the library returns. Frames
 * come from one of two sources: a window handle the library captures itself (the desktop window
 * when none is given), or the int pixels of a caller's image. Each native call reports failure as
 * a nonzero code, and getErrorMessage turns that code into text for the IOException. A zero handle
 * marks the writer as closed, so close and finalize can run repeatedly.
 */
package nl.ixvodex.lib.avimoviemaker;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.GridUtils;

public class AviWriterWindows implements AnimationWriter {
    private static final File LIB_FILE;
    private static final NativeFunction DLL_CREATE_AVI;
    private static final NativeFunction DLL_CLOSE_AVI;
    private static final NativeFunction DLL_ADD_AVI_FRAME_H_WND;
    private static final NativeFunction DLL_ADD_AVI_FRAME_RGB;
    private static final NativeFunction DLL_FORMAT_AVI_MESSAGE;
    private static final NativeFunction DLL_GET_DESKTOP_WINDOW;

    static { // PRFHighLightWarningsOff.UNDER_OPTIMIZATION
        // Class loading fails on any other OS, so only reference this class behind a Windows
        // check, as the recorder does.
        if (!SystemUtils.IS_MS_WINDOWS) // PRFHighLightWarningsOff.CONSTANT_CONDITIONS
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        // The functions are bound once per class; the last one resolves from the system user32
        // library instead of the bundled DLL.
        LIB_FILE = new File(App.getBinDir(), "AviMovieMaker.dll");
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

    public AviWriterWindows(File file, long frameDurationMilllis, Window window, boolean captureMouseCursor) throws IOException {
        this.file = file;
        this.captureMouseCursor = captureMouseCursor;

        // An existing file is deleted first; if it survives, the constructor fails instead of
        // letting the native create run on it.
        this.file.delete();
        if (file.exists())
            throw new IOException("Can not delete " + file);

        int[] handleBuffer = new int[1];
        // The native call writes the new handle into the one-element array, and the frame duration
        // is narrowed to int.
        int res = DLL_CREATE_AVI.invokeInt(handleBuffer, file.getPath(), new Integer((int) frameDurationMilllis), new Integer(0));
        if (res != 0)
            throw new IOException("Can not create Avi ;" + getErrorMessage(res) + " " + file);
        handle = handleBuffer[0];
        // Without a window, the desktop window handle is used, so frames show the whole desktop.
        hWnd = window != null ? WindowUtils.getHWnd(window) : DLL_GET_DESKTOP_WINDOW.invokeInt();
        assert handle != 0;
    }

    /**
     * For caller-supplied images: stores the width and height that addFrame(BufferedImage) passes
     * on, and sets no window handle.
     */
    public AviWriterWindows(File file, long frameDurationMilllis, int width, int height) throws IOException {
        this.file = file;
        this.file.delete();
        if (file.exists())
            throw new IOException("Can not delete " + file);
        int[] handleBuffer = new int[1];
        int res = DLL_CREATE_AVI.invokeInt(handleBuffer, file.getPath(), new Integer((int) frameDurationMilllis), new Integer(0));
        if (res != 0)
            throw new IOException("Can not create Avi ;" + getErrorMessage(res) + " " + file);
        handle = handleBuffer[0];
        this.width = width;
        this.height = height;

        assert handle != 0;

    }

    @Override
    public void addFrame(BufferedImage image) throws IOException {
        // Needs an image backed by a DataBufferInt, such as TYPE_INT_RGB, or the cast throws
        // ClassCastException. getData returns the image's own array, so whatever flipRows does to
        // it also changes the caller's image.
        DataBufferInt dataBufferInt = (DataBufferInt) image.getRaster().getDataBuffer();
        int[] pixels = dataBufferInt.getData();

        GridUtils.flipRows(pixels, width, height);

        int res = DLL_ADD_AVI_FRAME_RGB.invokeInt(new Integer(handle), pixels, new Integer(width), new Integer(height));
        if (res != 0)
            throw new IOException("Can not add frame ;" + getErrorMessage(res) + " " + file);
    }

    @Override
    public void addFrame() throws IOException {
        // The cursor flag crosses the native boundary as 1 or 0.
        int mouse = captureMouseCursor ? 1 : 0;
        int res = DLL_ADD_AVI_FRAME_H_WND.invokeInt(new Integer(handle), new Integer(hWnd), new Integer(mouse));
        if (res != 0)
            throw new IOException("Can not add frame ;" + getErrorMessage(res) + " " + file);
    }

    @Override
    public void close() throws IOException {
        if (handle == 0)
            return;
        // The handle is cleared only after a successful native close, so a failed close leaves it
        // set for another try.
        int res = DLL_CLOSE_AVI.invokeInt(new Integer(handle));
        if (res != 0)
            throw new IOException("Can not close avi ;" + getErrorMessage(res) + " " + file);
        handle = 0;
    }

    @Override
    protected void finalize() {
        try {
            close();
        } catch (IOException e) {/*ignore*/}
    }

    @Override
    public File getFile() {
        return file;
    }

    public String getErrorMessage(int errorCode) throws IOException {
        StringBuffer message = new StringBuffer(100);

        // The buffer's capacity of 100 is passed as its size limit; a returned length of 0 falls
        // back to a message with the raw code.
        int len = DLL_FORMAT_AVI_MESSAGE.invokeInt(new Integer(errorCode), message, new Integer(message.capacity()));

        if (len == 0)
            message.append("Error code " + errorCode);

        return message.toString();
    }
}
