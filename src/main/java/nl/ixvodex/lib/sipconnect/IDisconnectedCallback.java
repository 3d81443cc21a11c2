/*
 * Callback interface, stdcall convention, that native code calls when a session disconnects.
 */
package nl.ixvodex.lib.sipconnect;

import com.sun.jna.win32.StdCallLibrary;

public interface IDisconnectedCallback extends StdCallLibrary.StdCallCallback {
  void onDisconnected();
}
