/*
 * Callback that receives DisplayEvent objects and may cancel them through setCancelEvent.
 */
package nl.ixvodex.fews.util.swing;

public interface DisplayEventListener{
     void event(DisplayEvent eventObject);
}
