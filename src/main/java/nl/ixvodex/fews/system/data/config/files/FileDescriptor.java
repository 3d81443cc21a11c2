package nl.ixvodex.fews.system.data.config.files;

import nl.ixvodex.util.TextUtils;

/**
 * Names one version of a config file: its name and its version. Used as a key and to look a
 * specific version up in the config files.
 */
public final class FileDescriptor {
    public static final FileDescriptor[] EMPTY_ARRAY = new FileDescriptor[0];

    private final String name;
    private final String version;

    public FileDescriptor(final String name, final String version) {
        if (name == null) throw new IllegalArgumentException("name == null");
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof FileDescriptor)) return false;
        final FileDescriptor that = (FileDescriptor) o;
        return name.equals(that.name) && TextUtils.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + (version == null ? 0 : version.hashCode());
    }

    @Override
    public String toString() {
        return name + ' ' + version;
    }
}
