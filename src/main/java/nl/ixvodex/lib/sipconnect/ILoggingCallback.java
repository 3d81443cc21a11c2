/*
 * Callback interface, stdcall convention, through which native code passes each logging text.
 */
package nl.ixvodex.lib.sipconnect;

import com.sun.jna.win32.StdCallLibrary;

public interface ILoggingCallback extends StdCallLibrary.StdCallCallback {
  void onLogging(String log);
}
