/*
 * Runs each of the tree operations overridden here on the Swing event dispatch thread, so that
 * background threads can query and change the tree. Each override passes a lambda that calls the
 * superclass method to invokeAndWait, and the calling thread blocks until that call has finished.
 * Methods that return a value have the lambda write it into a one-element array, because a lambda
 * cannot assign to a local variable of the enclosing method, and read it back once the wait is
 * over.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.EventQueue;

import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.util.swing.SwingUtils;

public final class ThreadSafeDynamicConfigTree extends DynamicConfigTree
{
    public ThreadSafeDynamicConfigTree(final ConfigurationManagementGui gui, final String configDirectoryPath,
                                       final DatabaseRevisionManager databaseRevisionManager)
    {
        super(gui, configDirectoryPath, databaseRevisionManager);
    }

    @SuppressWarnings("HardCodedStringLiteral")
    private static void invokeAndWait(final Runnable runnable)
    {
        // When the caller is already the dispatch thread the work runs inline; queueing it and
        // then waiting would make the dispatch thread wait on work that only it can run.
        if (EventQueue.isDispatchThread()) runnable.run();
        else SwingUtils.invokeAndWait(runnable);
    }

    @Override
    public void refresh()
    {
        invokeAndWait(() -> ThreadSafeDynamicConfigTree.super.refresh());
    }

    @Override
    public TreePath getSelectionPath()
    {
        // The final one-element array is the only thing the lambda captures; its slot is still
        // null until the superclass call has run.
        final TreePath[] holder = new TreePath[1];
        invokeAndWait(() -> holder[0] = ThreadSafeDynamicConfigTree.super.getSelectionPath());
        return holder[0];
    }

    @Override
    public void selectRoot()
    {
        invokeAndWait(() -> ThreadSafeDynamicConfigTree.super.selectRoot());
    }

    @Override
    public ConfigurationNode getRootNode()
    {
        final ConfigurationNode[] holder = new ConfigurationNode[1];
        invokeAndWait(() -> holder[0] = ThreadSafeDynamicConfigTree.super.getRootNode());
        return holder[0];
    }

    @Override
    public void clear()
    {
        invokeAndWait(() -> ThreadSafeDynamicConfigTree.super.clear());
    }

    @Override
    public void removeNode(final ConfigurationNode node)
    {
        invokeAndWait(() -> ThreadSafeDynamicConfigTree.super.removeNode(node));
    }

    @Override
    public ConfigurationNode addObject(final ConfigurationNode parent, final String objectName, final String fileType,
                                       final String configType, final boolean isList, final DataRelationSimpleType dataRelationSimpleType,
                                       final String tableName, final String tableColumn, final String configManagerType,
                                       final ConfigFileTypeSimpleType xmlConfigType, int modificationSyncLevel,
                                       final boolean changeHistoryEnabled, final String[] elementPath, final boolean modifyEnabled)
    {
        final ConfigurationNode[] holder = new ConfigurationNode[1];
        // modificationSyncLevel is not declared final, but it is never reassigned, so the lambda
        // can still capture it; all fourteen arguments are passed on unchanged.
        invokeAndWait(() -> holder[0] = ThreadSafeDynamicConfigTree.super
            .addObject(parent, objectName, fileType, configType, isList, dataRelationSimpleType, tableName, tableColumn,
                configManagerType, xmlConfigType, modificationSyncLevel, changeHistoryEnabled, elementPath, modifyEnabled));
        return holder[0];
    }

    @Override
    public ConfigurationNode findNodeWithName(final String[] elementPath)
    {
        final ConfigurationNode[] holder = new ConfigurationNode[1];
        invokeAndWait(() -> holder[0] = ThreadSafeDynamicConfigTree.super.findNodeWithName(elementPath));
        return holder[0];
    }

    @Override
    public ConfigurationNode[] findSplittedNodesWithName(final String nodeName, final String[] directories)
    {
        // Only the first dimension is allocated, so the holder has one slot for whatever array the
        // superclass returns, possibly null.
        final ConfigurationNode[][] holder = new ConfigurationNode[1][];
        invokeAndWait(() -> holder[0] = ThreadSafeDynamicConfigTree.super.findSplittedNodesWithName(nodeName, directories));
        return holder[0];
    }
}
