package nl.ixvodex.sql.firebird;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import nl.ixvodex.util.SystemUtils;

/**
 * Binding of the fbdrop library, which FirebirdExtendedDataSource loads before the embedded
 * Firebird engine: drops the lock file semaphores a process left behind. Bound on first use from
 * the library dirs; without the library the use ends in UnsatisfiedLinkError.
 */
final class FirebirdJnaLib {
    static {
        Native.register(NativeLibrary.getInstance(SystemUtils.findLibrary(FirebirdJnaLib.class.getClassLoader(), "fbdrop")));
    }

    private FirebirdJnaLib() {
    }

    static native void drop_lock_file_semaphores();
}
