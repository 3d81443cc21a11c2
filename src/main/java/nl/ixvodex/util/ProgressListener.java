package nl.ixvodex.util;

/**
 * Told the progress of a long task (compacting, copying), in percent with a message, and when it
 * is complete. src is the object doing the work.
 */
public interface ProgressListener {

    void onProgress(Object src, int progressPercentage, String message);

    void onProgressComplete(Object src);
}
