/*
 * Holds explorer task runs in insertion order, keyed by the system activity descriptor of each
 * run's task run descriptor, and answers selection queries over them. Selection lives on the runs
 * themselves, so getSelection, removeSelected and getSelectedIndices all read each run's
 * isSelected flag, and the positions from getSelectedIndices refer to the order that toArray
 * returns.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;

public class ExplorerTaskRuns implements Iterable<ExplorerTaskRun>
{
	/**
	 * LinkedHashMap keeps the order in which keys were first added; adding a run whose descriptor
	 * key is already present replaces the stored run but keeps its old position.
	 */
	private final LinkedHashMap<SystemActivityDescriptor,ExplorerTaskRun> items = new LinkedHashMap<SystemActivityDescriptor,ExplorerTaskRun>();

	public ExplorerTaskRun get(SystemActivityDescriptor systemActivityDescriptor)
	{
		return items.get(systemActivityDescriptor);
	}

	public void add(ExplorerTaskRun run)
	{
		items.put(run.getTaskRunDescriptor().getSystemActivityDescriptor(), run);
	}

	public Iterator<ExplorerTaskRun> iterator()
	{
		return items.values().iterator();
	}

	public void deselectAll()
	{
		for(ExplorerTaskRun item:this)
			item.setSelected(false);
	}

	public int getSelectedCount()
	{
		int i=0;
		for(ExplorerTaskRun item:this)
			if(item.isSelected())
				i++;
		return i;
	}

	public int getCount()
	{
		return items.values().size();
	}

	public ExplorerTaskRun getFirstSelected()
	{
		for(ExplorerTaskRun item:this)
			if(item.isSelected())
				return item;
		return null;
	}

	/**
	 * Indices are positions in iteration order: for runs A, B, C with B and C selected, the result
	 * is [1, 2].
	 */
	public int[] getSelectedIndices()
	{
		int[] indices = new int[getSelectedCount()];
		int index = 0;
		ExplorerTaskRun[] taskRuns = this.toArray();
		for(int i = 0; i < taskRuns.length; i++)
			if(taskRuns[i].isSelected())
				indices[index++] = i;
		return indices;
	}

	public void clear()
	{
		items.clear();
	}

	public ExplorerTaskRun[] toArray()
	{
		return (ExplorerTaskRun[])ExplorerTaskRun.clasz.newArrayFrom(items.values());
	}

	/**
	 * The result holds the same run objects, not copies, so calling setSelected on them also
	 * changes this collection.
	 */
	public ExplorerTaskRuns getSelection()
	{
		ExplorerTaskRuns runs = new ExplorerTaskRuns();
		for(ExplorerTaskRun item:this)
			if(item.isSelected())
				runs.add(item);
		return runs;
	}

	public void removeSelected()
	{
		// The selection is gathered first so that the map is not changed while it is being
		// iterated.
		ExplorerTaskRuns selection = getSelection();
		for(ExplorerTaskRun item:selection)
			items.remove(item.getTaskRunDescriptor().getSystemActivityDescriptor());
	}

	public TaskRunDescriptorSelection getTaskRunDescriptors()
	{
		TaskRunDescriptor[] taskRunDescriptors = new TaskRunDescriptor[items.size()];
		// An empty collection yields TaskRunDescriptorSelection.NONE instead of a selection built
		// from an empty array.
		if(taskRunDescriptors.length==0)
			return TaskRunDescriptorSelection.NONE;

		int i=0;
		for(ExplorerTaskRun item:this)
			taskRunDescriptors[i++] = item.getTaskRunDescriptor();
		Arrays.sort(taskRunDescriptors, TaskRunDescriptor::newToOldComparator);
		return TaskRunDescriptorSelection.asSelection(taskRunDescriptors);
	}

	public ExplorerTaskRuns copy()
	{
		ExplorerTaskRuns runs = new ExplorerTaskRuns();
		for(ExplorerTaskRun item:this)
			runs.add(item.copy());
		return runs;
	}
}
