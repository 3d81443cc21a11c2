package nl.ixvodex.fews.configeditor.chain;

/**
 * A command shown to the user when the pending commands are reviewed; its toString() is the text.
 */
public interface CommandMetaData {

    /**
     * @return true when the command is listed in the review tree
     */
    boolean isVisible();
}
