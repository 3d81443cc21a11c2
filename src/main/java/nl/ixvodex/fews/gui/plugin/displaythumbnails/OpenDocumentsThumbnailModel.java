/*
 * Provides thumbnail components for the displays docked in the document area, served from a cached
 * list. Display add and remove events only set a flag. A one-second Swing timer started in the
 * constructor sees the flag, reloads the cache from Displays and tells the listeners to refresh.
 * When the flag is not set, the timer still tells them to refresh on every seventh idle tick.
 * dispose stops the timer and unregisters from Displays.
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

public class OpenDocumentsThumbnailModel implements ThumbnailModel, Disposable {
    private final Displays displays;
    private final List<ThumbnailModelListener> listeners = new ArrayList<ThumbnailModelListener>();
    private Component selectedComponent = null;
    /**
     * Set by display events and by the constructor, and cleared by the timer, which reloads the
     * cache at most once per tick however many events came in.
     */
    private boolean doUpdate;

    private final DisplaysChangeListener displaysListener = new DisplaysChangeListener() {
        public void displayAdded(final DisplaysChangeEvent event) {
            doUpdate = true;
        }

        public boolean displayRemoved(final DisplaysChangeEvent event) {
            doUpdate = true;
            return true;
        }
    };

    private final DisplaySelectionListener displaySelectionListener = new DisplaySelectionListener() {
        public void displaySelectionChanged(final DisplaySelectionEvent evt) {
        }

        public void toolSelectionChanged(final DisplaySelectionEvent evt) {
        }
    };


    private void updateCach()
    {
        // Clearing before adding replaces the cache as a whole instead of adding onto it.
        cachedlist.clear();
        cachedlist.addAll(displays.getDisplays(DockLocation.DOCUMENT));
    }


    private int generalRefresh = 0;
    private Timer refreshTimer = new Timer(1000, new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            if (doUpdate) {
                doUpdate = false;
               updateCach();
                fireChangeEvent();
            } else if (generalRefresh++ > 5) {
                generalRefresh = 0;
                fireChangeEvent();
            }
        }
    });

    private void fireChangeEvent() {
        for (ThumbnailModelListener listener : listeners) {
            listener.refreshThumbnails();
        }
    }

    private void fireSelectionChangeEvent(int selectAtIndex) {
        for (ThumbnailModelListener listener : listeners) {
            listener.selectionChanged(selectAtIndex);
        }
    }

    /**
     * Only the timer writes this list, so a display added or removed shows up in
     * getThumbnailComponents within about a second.
     */
    private final List<Component> cachedlist = new ArrayList<Component>();

    public OpenDocumentsThumbnailModel(final Displays displays) {
        if (displays == null) throw new IllegalArgumentException("displays == null");
        this.displays = displays;
        this.displays.addDisplaysChangeListener(displaysListener);
        this.displays.addDisplaySelectionListener(displaySelectionListener);
        this.refreshTimer.start();
        // The first reload happens on the first timer tick, so getThumbnailComponents returns an
        // empty array until then.
        doUpdate = true;
    }

    /**
     * Returns a new array each time, so callers cannot change the cache through it.
     */
    public Component[] getThumbnailComponents() {
        return cachedlist.toArray(new Component[cachedlist.size()]);
    }

    public void showComponent(final int index) {
    }

    public String getToolTipText(final Component component) {
        return displays.getTitle(component);
    }

    public void addThumbnaileModelListener(final ThumbnailModelListener listener) {
        this.listeners.add(listener);
    }

    public void removeThumbnailModelListener(final ThumbnailModelListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * After this no timer ticks or display events reach the listeners, and the listener list is
     * empty.
     */
    public void dispose() {
        this.refreshTimer.stop();
        this.displays.removeDisplaysChangeListener(displaysListener);
        this.displays.removeDisplaySelectionListener(displaySelectionListener);
        this.listeners.clear();
    }

    public void setParentComponent(final Component parent) {

    }

    public void setDimension(final Dimension dimension) {

    }
}
