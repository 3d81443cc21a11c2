/*
 * Turns the launch arguments into read-only flags. args[0] is never treated as an option. Each
 * recognised option that is present raises a shared counter; when exactly one extra argument
 * remains, it is taken as the bin path.
 */
package nl.ixvodex.fews.configmanagement;

import java.util.Arrays;
import java.util.List;

final class ConfigManagerCommandLineOptions {
    private final boolean uploadEnabled;
    private final boolean editMenuEnabled;
    private final boolean deletionEnabled;

    private final boolean oldStyleConfigRevisionsEnabled;
    private final boolean uploadConfirmationEnabled;
    private final boolean configAutoDownloadEnabled;
    private final boolean revisionFullResetEnabled;
    private final boolean binSpecified;
    private final String binPath;

    public ConfigManagerCommandLineOptions(String[] args) {
        // A one-element array serves as a counter that isOptionSet can increment; it starts at 1
        // to account for args[0].
        int[] nOptions = {1}; // first arg is not an option
        // The negated flags default to enabled: upload and deletion are on unless their options
        // are given.
        uploadEnabled = !isOptionSet(args, "-no-upload", nOptions);
        editMenuEnabled = isOptionSet(args, "-edit-menu", nOptions);
        deletionEnabled = !isOptionSet(args, "-prevent_deletion", nOptions);
        oldStyleConfigRevisionsEnabled = isOptionSet(args, "-migrate_configrevisions", nOptions);
        uploadConfirmationEnabled = isOptionSet(args, "-upload_confirmation", nOptions);
        configAutoDownloadEnabled = isOptionSet(args, "-auto_download_configuration", nOptions);
        revisionFullResetEnabled = isOptionSet(args, "-enable-revision-full-reset", nOptions);
        // Example: {"x", "-edit-menu", "mybin"} leaves the counter at 2 and the length is 3, so
        // "mybin" becomes the bin path. A repeated option counts once, so duplicates make the
        // lengths differ and no bin path is set.
        binSpecified = args.length == nOptions[0] + 1;
        binPath = binSpecified ? findBinPath(args) : null;
    }

    /**
     * Returns the first argument after args[0] that is not a known option, or null if there is
     * none.
     */
    private static String findBinPath(String[] args) {
        List<String> options = Arrays.asList("-no-upload", "-edit-menu", "-prevent_deletion",
                "-migrate_configrevisions", "-upload_confirmation", "-auto_download_configuration",
                "-enable-revision-full-reset");
        for (int i = 1; i < args.length; i++) {
            if (!options.contains(args[i])) return args[i];
        }
        return null;
    }

    /**
     * Matches exactly and case-sensitively, and stops at the first occurrence, so the counter
     * rises by at most one per option.
     */
    private static boolean isOptionSet(String[] args, String option, int[] optionCount) {
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals(option)) {
                optionCount[0]++;
                return true;
            }
        }
        return false;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean isEditMenuEnabled() {
        return editMenuEnabled;
    }

    public boolean isOldStyleConfigRevisionsEnabled() {
        return oldStyleConfigRevisionsEnabled;
    }

    public boolean isUploadConfirmationEnabled() {
        return uploadConfirmationEnabled;
    }

    public boolean isDeletionEnabled() {
        return deletionEnabled;
    }

    public boolean isConfigAutoDownloadEnabled() {
        return configAutoDownloadEnabled;
    }

    public String getBinPath() {
        return binPath;
    }

    public boolean isRevisionFullResetEnabled() {
        return revisionFullResetEnabled;
    }
}
