package nl.ixvodex.util;

/**
 * Work that a {@link Transaction} runs when it is committed, or undoes when it is closed without
 * a commit.
 */
public interface CommitAction {
    void commit();

    void rollback();
}
