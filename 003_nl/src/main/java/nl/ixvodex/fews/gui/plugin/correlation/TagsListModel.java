/*
 * Lists the distinct tags found on the currently selected correlation events for a Swing list,
 * rebuilding itself whenever the selection model it registers with reports a change. Tags are
 * gathered into a set, sorted ascending, and preceded by a "<no tags>" entry when some events are
 * untagged. When no event has any tag, the list holds one localized message and isEmpty reports
 * true. Every rebuild sends one contents-changed event to each registered listener.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import nl.ixvodex.fews.system.plugin.correlation.CorrelationEventSet;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;

/**
 * Model holding the tags of the events.
 *
 */
public class TagsListModel implements ListModel<String>, CorrelationEventSelectionModelChangeListener {

    private final CorrelationEventSelectionModel model;
    private final ArrayList<ListDataListener> listeners;
    private final ArrayList<String> sortedList;
    private final Messages messages;
    /**
     * True when the list holds only the placeholder message rather than tags; recomputed on each
     * rebuild.
     */
    private  boolean empty;


    public TagsListModel(final CorrelationEventSelectionModel model) {
        this.model = model;
        listeners = new ArrayList<ListDataListener>();
        sortedList = new ArrayList<String>();
        messages = CorrelationDialog.getLanguage();

        // Registering here means the list stays empty until the first change notification arrives.
        model.addCorrelationEventSelectionModelChangeListener(this);
    }

    @Override
    public void correlationEventSelectionModelChanged() {
        final CorrelationEventSet eventSet = model.getCorrelationController().getSelectedEvents();

        final HashSet<String> tagSet = new HashSet<String>();
        boolean containsOneOrMoreZeroTaggedEvents = false;

        for (int i = 0; i < eventSet.getEventCount(); i++) {
            final String[] myTags = eventSet.getEventItem(i).getMyTags();
            // An untagged event only sets the flag and adds nothing to the tag set.
            if (myTags.length == 0)
                containsOneOrMoreZeroTaggedEvents = true;
            else
                tagSet.addAll(Arrays.asList(myTags));
        }

        sortedList.clear();

        // Covers zero events as well as events that all lack tags; in both cases the "<no tags>"
        // entry is not added.
        if (tagSet.size() == 0) {
            sortedList.add(messages.getString("CorrelationDialog.1"));
            empty = true;
        } else {
            empty = false;
        	final String[] tags = Clasz.strings.newArrayFrom(tagSet);
            sort(tags, true);

            // Added before the sorted tags, so it stays first whatever the tag ordering.
            if (containsOneOrMoreZeroTaggedEvents) {
                sortedList.add("<no tags>");
            }

            sortedList.addAll(Arrays.asList(tags));
        }

        // The range 0 to the new size covers the whole rebuilt list.
        final ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, sortedList.size());
        for (final ListDataListener listener : listeners) {
            listener.contentsChanged(event);
        }
    }

    @Override
    public int getSize() {
        return sortedList.size();
    }

    @Override
    public String getElementAt(final int i) {
        return sortedList.get(i);
    }

    @Override
    public void addListDataListener(final ListDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListDataListener(final ListDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sort the array.
     *
     * @param a   the array to be sorted
     * @param asc true to sort the array ascending, false to sort it descending
     */
    private void sort(final String[] a, final boolean asc) {
        final int n = a.length;

        // Selection sort: each pass finds the smallest (or largest when descending) remaining
        // element and swaps it into place i; for example {"b","c","a"} ascending becomes
        // {"a","c","b"} after pass 0, then {"a","b","c"}. Order follows String.compareTo, so
        // uppercase letters sort before lowercase.
        for (int i = 0; i < n - 1; i++) {
            int target = i;

            for (int j = i + 1; j < n; j++) {
                if (asc) {
                    if (a[j].compareTo(a[target]) < 0)
                        target = j;
                } else {
                    if (a[j].compareTo(a[target]) > 0)
                        target = j;
                }
            }

            final String temp = a[i];
            a[i] = a[target];
            a[target] = temp;
        }
    }

    public boolean isEmpty() {
        return empty;
    }
}
