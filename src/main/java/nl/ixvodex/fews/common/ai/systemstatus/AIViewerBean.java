/*
 * Base for viewer beans that sort form objects. Subclasses name their sort orders and implement a
 * four-argument compare, and getComparator wraps that compare using the current sort order and
 * direction. setSortOrder picks the order by name.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import java.util.Arrays;
import java.util.Comparator;

import nl.ixvodex.fews.common.ai.AComponent;

public abstract class AIViewerBean<T extends AIForm>
{
    protected int sortOrder;
    private boolean descending;
    private AComponent aiComponent = null;

    public AIViewerBean(int sortOrder, boolean descending)
    {
        this.sortOrder = sortOrder;
        this.descending = descending;
    }

    public final AComponent getMCComponent()
    {
        return aiComponent;
    }

    public final void setAIComponent(AComponent aiComponent)
    {
        this.aiComponent = aiComponent;
        // reset runs after every component change, which lets subclasses drop state tied to the
        // previous component; the base version does nothing.
        reset();
    }

    public abstract int compare(T o1, T o2, int sortOrder, boolean descending) throws Exception;

    public void reset()
    {
    }

    public abstract String[] getSortOrders();

    public final Comparator<T> getComparator()
    {
        return new Comparator<T>()
        {
            // sortOrder and descending are read on every call, so a later setSortOrder also
            // changes comparators already handed out. Checked exceptions become an
            // IllegalArgumentException with the original as cause.
            public int compare(T o1, T o2)
            {
                try
                {
                    return AIViewerBean.this.compare(o1, o2, sortOrder, descending);
                }
                catch (Exception e)
                {
                    RuntimeException runtimeException = new IllegalArgumentException();
                    runtimeException.initCause(e);
                    throw runtimeException;
                }
            }
        };
    }

    public final void setSortOrder(String sortOrder)
    {
        // Stores the first index whose name matches, ignoring case: with {"name", "date"}, "DATE"
        // gives 1. With no match, sortOrder stays -1 and a RuntimeException is thrown.
        this.sortOrder = -1;
        String[] sortOrders = getSortOrders();
        for (int i = 0; i < sortOrders.length; i++)
        {
            if (sortOrder.equalsIgnoreCase(sortOrders[i]))
            {
                this.sortOrder = i;
                return;
            }
        }
        throw new RuntimeException("Could not find " + sortOrder + " in " + Arrays.toString(sortOrders));
    }

    public final boolean isDescending()
    {
        return descending;
    }
}
