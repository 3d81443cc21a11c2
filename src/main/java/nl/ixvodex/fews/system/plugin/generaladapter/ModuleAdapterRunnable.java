/*
 * Deprecated contract for a module adapter run with string arguments, returning SUCCESS (0) or
 * FAIL (1).
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

@Deprecated
public interface ModuleAdapterRunnable {
    @Deprecated
    int SUCCESS = 0;
    @Deprecated
    int FAIL = 1;
    @Deprecated
    int run(String[] args);
}
