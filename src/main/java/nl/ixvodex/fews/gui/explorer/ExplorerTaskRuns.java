/*
 * Keeps ExplorerTaskRun items in insertion order, keyed by their id, and answers selection queries
 * over them. Selection state lives on each item, so the selected-id, index and count methods each
 * walk the map in the same order and pick the items whose flag is set. getSelection builds a new
 * collection that shares the selected items, while copy copies every item.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;

public class ExplorerTaskRuns implements Iterable<ExplorerTaskRun>
{
    /**
     * Keys are the strings from ExplorerTaskRun.getId; insertion order fixes the order seen by
     * iteration, toArray and the index methods.
     */
    private LinkedHashMap items = new LinkedHashMap();

    public boolean itemExists(int anId)
    {
        // The int is turned into text with String.valueOf, so 42 matches the key "42" but not
        // "042".
        return items.containsKey(String.valueOf(anId));
    }

    public ExplorerTaskRun get(String aKey)
    {
        return (ExplorerTaskRun) items.get(aKey);
    }

    public void add(ExplorerTaskRun explTaskRun)
    {
        // An item whose id is already present replaces the old item but keeps that key's original
        // position.
        items.put(explTaskRun.getId(), explTaskRun);
    }

    public Iterator iterator()
    {
        return items.values().iterator();
    }

    public void deselectAll()
    {
        Iterator i = items.values().iterator();
        while (i.hasNext())
        {
            ExplorerTaskRun item = (ExplorerTaskRun) i.next();
            item.setSelected(false);
        }
    }

    public String[] getSelectedIds()
    {
        // The array is sized by a first pass over the items and filled by a second, so the
        // selection must not change in between.
        String[] ret = new String[getSelectedCount()];
        int index = 0;
        for (Iterator i = iterator(); i.hasNext();)
        {
            ExplorerTaskRun item = (ExplorerTaskRun) i.next();
            if (item.isSelected())
            {
                ret[index] = item.getId();
                index++;
            }
        }

        return ret;
    }

    public String[] getIds()
    {
        String[] ret = new String[getCount()];
        int index = 0;
        for (Iterator i = iterator(); i.hasNext();)
        {
            ExplorerTaskRun item = (ExplorerTaskRun) i.next();
            ret[index] = item.getId();
            index++;
        }

        return ret;
    }

    public int getSelectedCount()
    {
        int ret = 0;
		for (Iterator i = iterator(); i.hasNext();)
        {
            ExplorerTaskRun item = (ExplorerTaskRun) i.next();
            if (item.isSelected()) ret++;
        }

        return ret;
    }

    public int getCount()
    {
        return items.values().size();
    }

    public ExplorerTaskRun getFirstSelected()
    {
        Iterator i = items.values().iterator();
        while (i.hasNext())
        {
            ExplorerTaskRun item = (ExplorerTaskRun) i.next();
            if (item.isSelected()) return item;
        }

        return null;
    }

    /**
     * Positions follow toArray order; with items A, B, C and only B and C selected, the result is
     * [1, 2].
     */
    public int[] getSelectedIndices()
    {
        int[] ret = new int[getSelectedCount()];
        int index = 0;
        // This local array shadows the items map field.
        ExplorerTaskRun[] items = toArray();
        for (int i=0; i<items.length; i++)
        {
            ExplorerTaskRun item = items[i];
            if (item.isSelected())
            {
                ret[index] = i;
                index++;
            }
        }

        return ret;
    }

    public void clear()
    {
        items.clear();
    }

    public ExplorerTaskRun[] toArray()
    {
        // The zero-length array only supplies the element type; toArray allocates one of the right
        // size.
        return (ExplorerTaskRun[]) items.values().toArray(new ExplorerTaskRun[0]);
    }

    public Object[] getAllItems()
    {
        ArrayList list = new ArrayList();
        for (Iterator i = iterator(); i.hasNext();)
        {
            ExplorerTaskRun item = (ExplorerTaskRun) i.next();
            list.add(item);
        }
	    return list.toArray();
    }

    /**
     * The result shares the selected item objects, so selecting or deselecting through it also
     * changes this collection.
     */
    public ExplorerTaskRuns getSelection()
    {
        ExplorerTaskRuns res = new ExplorerTaskRuns();
        for (Iterator i = iterator(); i.hasNext();)
        {
            ExplorerTaskRun item = (ExplorerTaskRun) i.next();
            if (item.isSelected()) res.add(item);
        }
        return res;
    }

    /**
     * Holds one descriptor per item, in insertion order, matching the order of getIds.
     */
    public TaskRunDescriptors getTaskRunDescriptors()
    {
        TaskRunDescriptor[] res = new TaskRunDescriptor[items.size()];
        int index = 0;
        for (Iterator i= iterator(); i.hasNext();)
        {
            ExplorerTaskRun item = (ExplorerTaskRun) i.next();
            res[index] = item.getTaskRunDescriptor();
            index++;
        }
        return new TaskRunDescriptors(res);
    }

    /**
     * Each item goes through ExplorerTaskRun.copy, so selection flags become independent while the
     * TaskRunDescriptor objects stay shared.
     */
    public ExplorerTaskRuns copy()
    {
        ExplorerTaskRuns tskRuns = new ExplorerTaskRuns();
        for (Iterator i = iterator(); i.hasNext();)
        {
            ExplorerTaskRun item = (ExplorerTaskRun) i.next();
            tskRuns.add(item.copy());
        }
        return tskRuns;
    }
}
