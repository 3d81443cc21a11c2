/*
 * Declares one dispose() method for implementing classes to provide.
 */
package nl.ixvodex.fews.master.common.util;

public interface Disposable
{
  public abstract void dispose();
}
