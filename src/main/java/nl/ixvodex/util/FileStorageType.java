package nl.ixvodex.util;

/**
 * Kind of drive that holds a file, as the Windows GetDriveType call reports it.
 */
public enum FileStorageType {
    UNKNOWN, NO_ROOT_DIR, REMOVABLE, FIXED, REMOTE, CDROM, RAMDISK;

    /**
     * The drive type codes 0 to 6 map in declaration order; any other code is UNKNOWN.
     */
    public static FileStorageType getType(int driveType) {
        FileStorageType[] values = values();
        if (driveType < 0 || driveType >= values.length) return UNKNOWN;
        return values[driveType];
    }
}
