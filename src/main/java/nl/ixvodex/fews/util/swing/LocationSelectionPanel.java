package nl.ixvodex.fews.util.swing;

import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ToolTippedListCellRenderer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconListCellRenderer;
import nl.ixvodex.util.IntArrayList;

/**
 * A panel displays list of locations for selection using a specified selection
 * mode. the panel will load locations into the list and optionally select all.
 * 
 * @see HeaderPanel
 * @see Location
 * @see Locations
 * 
 */

public class LocationSelectionPanel extends HeaderPanel {

  private JList list = new JList();
  private TimeSeriesSelectionController context;

  /**
   * Determines if the context is currently updating the selection from another
   * panel.
   */
  private boolean disableEvents = false;
  private boolean showName;

  /**
   * Creates a stand alone list panel. The panel context cannot be null. In
   * addition, a list of locations will be need to load the list.
   * 
   * @param panelContext
   *          the time series selection controller (aka, context).
   * @param locations
   *          a valid location list. It cannot be null.
   * @param selectionMode
   *          the selection mode to be used. Use ListSelectionModel.SINGLE_SELECTION,
   *          ListSelectionModel.SINGLE_INTERVAL_SELECTION and ListSelectionModel.MULTIPLE_INTERVAL_SELECTION.
   * @exception IllegalArgumentException
   *              is thrown if panelContext is null Precondition: panelContext !=
   *              null
   * @exception IllegalArgumentException
   *              is thrown if locations is null Precondition: locations != null
   * @exception IllegalArgumentException
   *              is thrown if selectionMode is not one of these ListSelectionModel.SINGLE_SELECTION,
   *              ListSelectionModel.SINGLE_INTERVAL_SELECTION, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
   * @param selectAll
   *          if true, selects all items in the list.
   * @param showName
   *          if true, the location names are shown instead of the ids.
   */
  public LocationSelectionPanel(TimeSeriesSelectionController panelContext, Locations locations, int selectionMode,
      boolean selectAll, boolean showName) {

    if (panelContext == null) {
      throw new IllegalArgumentException("panelContext == null");
    }
    if (locations == null) {
      throw new IllegalArgumentException("locations == null");
    }
    // List items are rendered through toString, which reads showName, so both fields are set
    // before loadList fills the list.
    this.context = panelContext;
    this.showName = showName;
    // JList.setSelectionMode throws the documented IllegalArgumentException for a mode other than
    // the three listed.
    loadList(selectionMode, locations, selectAll);

    JScrollPane locationScrollPane = new JScrollPane();
    locationScrollPane.getViewport().add(list, null);

    getContainerPanel().setLayout(new GridLayout(1, 0));
    getContainerPanel().add(locationScrollPane);

    setHeaderText("Locations");

    // Wraps whatever renderer the list has, so the icon and tooltip renderers decorate the default
    // text rendering.
    list.setCellRenderer(new ToolTippedListCellRenderer(new IconListCellRenderer(list.getCellRenderer())));
    list.addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent evt) {
        // Only the final event of a drag reaches the controller, and none while updateSelected or
        // updateSelectable change the selection themselves.
        if (evt.getValueIsAdjusting()) {
          return;
        }
        if (disableEvents) {
          return;
        }
        // getSelection returns null here when the selection has become empty.
        context.updateForSelected(getSelection());
      }
    });

  }

  /**
   * Selects the given locations in the list without notifying the controller.
   * 
   * @param locations
   *          a non-null location list.
   */

  public void updateSelected(Locations locations) {
    // Suppresses the listener so a selection pushed in from the controller is not echoed back to
    // it.
    disableEvents = true;
    ListModel listModel = list.getModel();
    // Sized for the most matches possible; copyOf trims to the pos indices found. For example, 3
    // locations of which 2 are in the list give an array of length 2.
    int[] selectedIndeces = new int[locations.size()];
    int pos = 0;
    for (int i = 0; i < listModel.getSize(); i++) {
      ListItemDescriptor listItem = (ListItemDescriptor) listModel.getElementAt(i);
      if (locations.contains(listItem.getLocation())) {
        selectedIndeces[pos++] = i;
      }
    }
    list.setSelectedIndices(Arrays.copyOf(selectedIndeces, pos));
    disableEvents = false;
  }

  /**
   * Updates the list with the locations that can be selected.
   */
  public void updateSelectable(Locations locations) {
    disableEvents = true;
    ListModel listModel = list.getModel();
    IntArrayList selectedIndices = new IntArrayList();
    for (int i = 0; i < listModel.getSize(); i++) {
      ListItemDescriptor listItem = (ListItemDescriptor) listModel.getElementAt(i);
      if (locations.contains(listItem.getLocation())) {
        if (list.isSelectedIndex(i)) {
          selectedIndices.add(i);
        }
        listItem.setEnabled(true);
      } else {
        listItem.setEnabled(false);
      }
    }
    // Only indices that were selected and are still in locations are reselected, so disabled items
    // drop out. For example, selected {1,3,4} with item 3 no longer selectable becomes {1,4}.
    list.clearSelection();
    list.setSelectedIndices(selectedIndices.toArray());
    // Enabled flags live in the item objects, so changing them fires no model event; the repaint
    // makes the list redraw them.
    list.repaint();
    disableEvents = false;
  }

  /**
   * Gets the current selected locations.
   * 
   * @return the selected locations, or null if nothing is selected.
   */

  public Locations getSelection() {
    // getSelectedValues returns items in index order, so the result follows list order, not click
    // order.
    Object[] objects = list.getSelectedValues();
    if (objects == null || objects.length < 1) {
      return null;
    }
    Location[] locations = new Location[objects.length];
    for (int i = 0, n = objects.length; i < n; i++) {
      ListItemDescriptor descriptor = (ListItemDescriptor) objects[i];
      locations[i] = descriptor.getLocation();
    }
    return LocationUtils.asList(locations);
  }

  private void loadList(int selectionMode, Locations locations, boolean selectAll) {
    list.setSelectionMode(selectionMode);
    DefaultListModel listModel = new DefaultListModel();
    for (int i = 0; i < locations.size(); i++) {
      ListItemDescriptor listItem = new ListItemDescriptor(locations.get(i));
      listModel.addElement(listItem);
    }
    list.setModel(listModel);
    if (!selectAll) {
      return;
    }
    // In single selection mode select all can only pick the first item.
    if (selectionMode == ListSelectionModel.SINGLE_SELECTION) {
      list.setSelectedIndex(0);
    } else {
      list.setSelectionInterval(0, locations.size() - 1);
    }
  }

  //-----------------------------------------------------------------------

  private class ListItemDescriptor implements Enabled {
    private boolean enabled = true;
    private Location location;

    ListItemDescriptor(Location location) {
      if (location == null) {
        throw new IllegalArgumentException("location == null");
      }
      this.location = location;
    }

    public Location getLocation() {
      return location;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    public boolean isEnabled() {
      return enabled;
    }

    /**
     * The default renderer shows toString, so showName decides whether names or ids appear.
     */
    public String toString() {
      return showName ? location.getName() : location.getId();
    }
  }
}
