/*
 * Lets other threads drive a dynamic configuration tree by running each overridden operation on
 * the Swing event dispatch thread. Every override wraps the superclass call in a Runnable and
 * passes it to the private invokeAndWait helper, which blocks the caller until the work is done.
 * Results computed on the dispatch thread come back through a one-element array, because the
 * anonymous Runnable can only capture final locals. Calls made from the dispatch thread itself run
 * inline instead of being queued.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.EventQueue;
import java.util.List;

import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.configmanagement.revisionmanagement.DatabaseRevisionManager;
import nl.ixvodex.util.swing.SwingUtils;

/**
 * Only the overridden methods below switch threads; any other inherited method still runs on
 * whatever thread calls it.
 */
public final class ThreadSafeDynamicConfigTree extends DynamicConfigTree {
    public ThreadSafeDynamicConfigTree(ConfigurationManagementGui gui, String title, DatabaseRevisionManager revisionManager) {
        super(gui, title, revisionManager);
    }

    // Runs the task on the event dispatch thread, directly when already on it, and waits for it to finish.
    private static void invokeAndWait(Runnable runnable) {
        // Queuing the task from the dispatch thread and then waiting would block the very thread
        // that has to run it, so the task runs inline here instead.
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            SwingUtils.invokeAndWait(runnable);
        }
    }

    @Override
    public void refresh() {
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // The qualified super is needed because a plain super inside the anonymous class
                // would refer to that class's own superclass, not to DynamicConfigTree.
                ThreadSafeDynamicConfigTree.super.refresh();
            }
        });
    }

    @Override
    public TreePath getSelectionPath() {
        // The one-element array is a mutable holder the Runnable can write into; it stays null
        // whenever the superclass returns null, for example when nothing is selected.
        final TreePath[] result = new TreePath[] { null };
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                result[0] = ThreadSafeDynamicConfigTree.super.getSelectionPath();
            }
        });
        // This is read only after the blocking call has returned, so the value assigned on the
        // dispatch thread is already in place.
        return result[0];
    }

    @Override
    public void selectRoot() {
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                ThreadSafeDynamicConfigTree.super.selectRoot();
            }
        });
    }

    @Override
    public ConfigurationNode getRootNode() {
        final ConfigurationNode[] result = new ConfigurationNode[] { null };
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                result[0] = ThreadSafeDynamicConfigTree.super.getRootNode();
            }
        });
        return result[0];
    }

    @Override
    public void clear() {
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                ThreadSafeDynamicConfigTree.super.clear();
            }
        });
    }

    @Override
    public void removeNode(final ConfigurationNode node) {
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                ThreadSafeDynamicConfigTree.super.removeNode(node);
            }
        });
    }

    @Override
    public ConfigurationNode addObject(final ConfigurationNode parent, final String child, final String subDir,
                                       final String type, final boolean isTitle, final DataRelationSimpleType configRelation,
                                       final String tableName, final String columnName, final String activeVersion,
                                       final ConfigFileTypeSimpleType fileType, final int selectedRow, final List<ConfigValidationRef> configRefs,
                                       final ValidationState validationState, final boolean shouldBeVisible, final String[] childTypes, final boolean validate, final boolean nameContainsSpace) {
        // All parameters are final so the anonymous Runnable can capture them and forward them
        // unchanged to the superclass.
        final ConfigurationNode[] result = new ConfigurationNode[] { null };
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                result[0] = ThreadSafeDynamicConfigTree.super.addObject(parent, child, subDir, type, isTitle, configRelation, tableName, columnName,
                                                            activeVersion, fileType, selectedRow, configRefs, validationState, shouldBeVisible, childTypes, validate, nameContainsSpace);
            }
        });
        return result[0];
    }

    @Override
    public ConfigurationNode findNodeWithName(final String[] requiredConfigPath) {
        final ConfigurationNode[] result = new ConfigurationNode[] { null };
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                result[0] = ThreadSafeDynamicConfigTree.super.findNodeWithName(requiredConfigPath);
            }
        });
        return result[0];
    }

    @Override
    public ConfigurationNode[] findSplittedNodesWithName(final String tableName, final String[] splittableConfigName) {
        // The holder is two-dimensional because the result is itself an array; result[0] holds the
        // whole returned array, or null.
        final ConfigurationNode[][] result = new ConfigurationNode[][] { null };
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                result[0] = ThreadSafeDynamicConfigTree.super.findSplittedNodesWithName(tableName, splittableConfigName);
            }
        });
        return result[0];
    }
}
