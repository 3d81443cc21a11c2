/*
 * Keeps a cached list of the components docked in the document area of a Displays instance and
 * tells ThumbnailModelListeners when the thumbnails should be redrawn. Add and remove events from
 * Displays only raise a dirty flag. A one-second Swing timer checks that flag, rebuilds the cache
 * and notifies listeners, and after several idle ticks it triggers a plain refresh instead.
 * Callers read the snapshot through getThumbnailComponents and must call dispose to stop the timer
 * and detach from Displays.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.util.Disposable;

public class OpenDocumentsThumbnailModel implements ThumbnailModel, Disposable
{
    private final Displays displays;
    private final List<ThumbnailModelListener> listeners = new ArrayList<ThumbnailModelListener>();
    private Component selectedComponent = null;
    /**
     * Set by the Displays listener and by the constructor, and cleared by the timer tick, so many
     * add or remove events within one second cause only one cache rebuild.
     */
    private boolean doUpdate;

    private final DisplaysChangeListener displaysListener = new DisplaysChangeListener()
    {
        public void displayAdded(final DisplaysChangeEvent event)
        {
            doUpdate = true;
        }

        public void displayRemoved(final DisplaysChangeEvent event)
        {
            doUpdate = true;
        }
    };

    private final DisplaySelectionListener displaySelectionListener = new DisplaySelectionListener()
    {

        public void displaySelectionChanged(final DisplaySelectionEvent evt)
        {
        }

        public void toolSelectionChanged(final DisplaySelectionEvent evt)
        {
        }
    };

    private void updateCach()
    {
        cachedlist.clear();
        cachedlist.addAll(displays.getDisplays(DockLocation.DOCUMENT));
    }

    /**
     * Counts idle ticks. Because the test uses post-increment, the values 0 through 5 fail and the
     * value 6 passes, so an idle model fires a refresh on every seventh tick, about every seven
     * seconds.
     */
    private int generalRefresh = 0;
    /**
     * javax.swing.Timer runs this on the event dispatch thread, so the cache rebuild and the
     * listener calls happen on that thread.
     */
    private Timer refreshTimer = new Timer(1000, new ActionListener()
    {
        public void actionPerformed(final ActionEvent e)
        {
            if (doUpdate)
            {
                doUpdate = false;
                updateCach();
                fireChangeEvent();
            }
            else if (generalRefresh++ > 5)
            {
                generalRefresh = 0;
                fireChangeEvent();
            }
        }
    });

    private void fireChangeEvent()
    {
        for (ThumbnailModelListener listener : listeners)
        {
            listener.refreshThumbnails();
        }
    }

    private void fireSelectionChangeEvent(int index)
    {
        for (ThumbnailModelListener listener : listeners)
        {
            listener.selectionChanged(index);
        }
    }

    /**
     * Snapshot of the document-area components, refilled in place by updateCach; it is empty until
     * the first timer tick after construction.
     */
    private final List<Component> cachedlist = new ArrayList<Component>();

    public OpenDocumentsThumbnailModel(final Displays displays)
    {
        if (displays == null)
        {
            throw new IllegalArgumentException("displays == null");
        }
        this.displays = displays;

        this.displays.addDisplaysChangeListener(displaysListener);
        this.displays.addDisplaySelectionListener(displaySelectionListener);

        // The flag is raised after the timer starts, so the first tick, about one second later,
        // fills the cache and fires a refresh.
        refreshTimer.start();

        doUpdate = true;
    }

    public Component[] getThumbnailComponents()
    {
        // Returns a new array, so callers cannot change the cache through it.
        return cachedlist.toArray(new Component[cachedlist.size()]);
    }

    public void showComponent(final int index)
    {
    }

    public String getToolTipText(Component component)
    {
        return displays.getTitle(component);
    }

    public void setParentComponent(final Component component)
    {
    }

    public void addThumbnaileModelListener(final ThumbnailModelListener listener)
    {
        listeners.add(listener);
    }

    public void removeThumbnailModelListener(final ThumbnailModelListener listener)
    {
        listeners.remove(listener);
    }

    public void setDimension(final Dimension dimension)
    {
    }

    public void dispose()
    {
        refreshTimer.stop();
        displays.removeDisplaysChangeListener(displaysListener);
        displays.removeDisplaySelectionListener(displaySelectionListener);
        listeners.clear();
    }
}
