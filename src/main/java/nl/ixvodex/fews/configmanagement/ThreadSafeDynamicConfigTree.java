/*
 * Makes every tree operation it overrides run on the AWT event dispatch thread, so other threads
 * can build and query the configuration tree while Swing objects are touched only there. Each
 * override wraps the matching DynamicConfigTree call in a Runnable and hands it to invokeAndWait,
 * which blocks the caller until the call has finished. Return values travel back through a
 * one-element final array, because an anonymous class can write to an array element but not to a
 * local variable. Because the superclass constructor calls setTreeRoot, even construction sets up
 * the tree on the dispatch thread.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;

public class ThreadSafeDynamicConfigTree extends DynamicConfigTree
{
	public ThreadSafeDynamicConfigTree(ConfigurationManagementGui configGui, String region)
	{
		super(configGui,region);
	}

	/**
	 * Runs inline when already on the dispatch thread, because EventQueue.invokeAndWait throws an
	 * Error there. If interrupted, the interrupt flag is restored and a RuntimeException is thrown;
	 * if the task throws, its exception is rethrown unchecked.
	 */
	private void invokeAndWait(Runnable runnable)
	{
		// This branch also covers tree listeners that call back into these methods, since they
		// already run on the dispatch thread.
		if (EventQueue.isDispatchThread())
			runnable.run();
		else
			try
			{
				EventQueue.invokeAndWait(runnable);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new RuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				// The wrapper exception is unwrapped so callers see the task's own
				// RuntimeException or Error, as they would if the call had run on their thread.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException)
					throw (RuntimeException) cause;
				if (cause instanceof Error)
					throw (Error) cause;
				throw new RuntimeException(cause);
			}
	}

	/**
	 * Also reached from the superclass constructor before this subclass is set up; that works
	 * because invokeAndWait reads no fields of this class.
	 */
	@Override
	public void setTreeRoot(final String region, final boolean firstTime)
	{
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				ThreadSafeDynamicConfigTree.super.setTreeRoot(region, firstTime);
			}
		});
	}

	@Override
	public void RenderNodes()
	{
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				ThreadSafeDynamicConfigTree.super.RenderNodes();
			}
		});
	}

	@Override
	public TreePath getSelectionPath()
	{
		// The element is written on the dispatch thread and read here only after invokeAndWait
		// returns, which orders the write before the read.
		final TreePath[] res = new TreePath[1];
		res[0] = null;
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				res[0] = ThreadSafeDynamicConfigTree.super.getSelectionPath();
			}
		});
		return res[0];
	}

	@Override
	public void selectRoot()
	{
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				ThreadSafeDynamicConfigTree.super.selectRoot();
			}
		});
	}

	/**
	 * Even reading the root goes through the dispatch thread, so it sees the root from any
	 * setTreeRoot queued there earlier.
	 */
	@Override
	public ConfigurationNode getRootNode()
	{
		final ConfigurationNode[] res = new ConfigurationNode[1];
		res[0] = null;
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				res[0] = ThreadSafeDynamicConfigTree.super.getRootNode();
			}
		});
		return res[0];
	}

	@Override
	public void clear()
	{
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				ThreadSafeDynamicConfigTree.super.clear();
			}
		});
	}

	@Override
	public void removeCurrentNode()
	{
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				ThreadSafeDynamicConfigTree.super.removeCurrentNode();
			}
		});
	}

	@Override
	public void removeNode(final ConfigurationNode currentNode)
	{
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				ThreadSafeDynamicConfigTree.super.removeNode(currentNode);
			}
		});
	}

	/**
	 * The parameter named validate is passed in the superclass's isValidationRequired position.
	 */
	@Override
	public ConfigurationNode addObject(final String child, final String subDir, final String type,
			final boolean isTitle, final DataRelationSimpleType relationType, final String tableName,
			final String columnName, final String activeVersion, final ConfigFileTypeSimpleType fileType,
			final int selectedRow, final ArrayList ConfigReferences, final ValidationEnum validationState,
			final boolean isModified, final String[] childTypes, final boolean validate, final boolean nameContainsSpace)
	{
		final ConfigurationNode[] res = new ConfigurationNode[1];
		res[0] = null;
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				res[0] = ThreadSafeDynamicConfigTree.super.addObject(child, subDir, type, isTitle, relationType,
						tableName, columnName, activeVersion, fileType, selectedRow, ConfigReferences, validationState,
						isModified, childTypes, validate, nameContainsSpace);
			}
		});
		return res[0];
	}

	@Override
	public ConfigurationNode addObject(final ConfigurationNode parentNode, final String child, final String subDir,
			final String type, final boolean isTitle, final DataRelationSimpleType relationType, final String tableName,
			final String columnName, final String activeVersion, final ConfigFileTypeSimpleType fileType,
			final int selectedRow, final ArrayList ConfigReferences, final ValidationEnum validationState,
			final boolean isModified, final String[] childTypes, final boolean validate, final boolean nameContainsSpace)
	{
		final ConfigurationNode[] res = new ConfigurationNode[1];
		res[0] = null;
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				res[0] = ThreadSafeDynamicConfigTree.super.addObject(parentNode, child, subDir, type, isTitle,
						relationType, tableName, columnName, activeVersion, fileType, selectedRow, ConfigReferences,
						validationState, isModified, childTypes, validate, nameContainsSpace);
			}
		});
		return res[0];
	}

	/**
	 * Overrides the overload all other additions reach; when entered from the overloads above, the
	 * super call comes back here but runs inline, already on the dispatch thread.
	 */
	@Override
	public ConfigurationNode addObject(final ConfigurationNode parentNode, final String child, final String subDir,
			final String type, final boolean isTitle, final DataRelationSimpleType relationType, final String tableName,
			final String columnName, final String activeVersion, final ConfigFileTypeSimpleType fileType,
			final int selectedRow, final ArrayList ConfigReferences, final ValidationEnum validationState,
			final boolean isModified, final boolean shouldBeVisible, final String[] childTypes, final boolean validate, final boolean nameContainsSpace)
	{
		final ConfigurationNode[] res = new ConfigurationNode[1];
		res[0] = null;
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				res[0] = ThreadSafeDynamicConfigTree.super.addObject(parentNode, child, subDir, type, isTitle,
						relationType, tableName, columnName, activeVersion, fileType, selectedRow, ConfigReferences,
						validationState, isModified, shouldBeVisible, childTypes, validate, nameContainsSpace);
			}
		});
		return res[0];
	}

	/**
	 * Running the search on the dispatch thread also keeps the shared result field from being used
	 * by two threads at once.
	 */
	@Override
	public ConfigurationNode findNodeWithName(final String requiredConfigName)
	{
		final ConfigurationNode[] res = new ConfigurationNode[1];
		res[0] = null;
		invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				res[0] = ThreadSafeDynamicConfigTree.super.findNodeWithName(requiredConfigName);
			}
		});
		return res[0];
	}
}
