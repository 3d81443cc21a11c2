package nl.ixvodex.util;

/**
 * The name under which the util classes know the master controller's Disposable: something that
 * holds resources until dispose() is called.
 */
public interface Disposable extends nl.ixvodex.fews.master.common.util.Disposable {
}
