/*
 * Renders one thumbnail per chart of the selected segment through a hidden time series dialog,
 * keeps them as components and tracks which chart index is selected, with first, previous, next
 * and last buttons to move it. Reloads go through a 100 ms delay timer that restarts on each
 * request, fed by a one-second poll of the primary dialog's last load time, by resizes, segment
 * changes and refreshGui. The loader callback appends each image to the cache and, when done,
 * tells listeners to refresh and re-apply the selection. Showing a chart updates the selected-plot
 * consumers and brings up the primary dialog unless an unlocked non-primary one is visible.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.RefreshGuiConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.util.Disposable;

public class ShortcutsThumbnailModel implements ThumbnailModel, CommandModel, Disposable, RefreshGuiConsumer, SegmentSelectionConsumer {

  private Component parent = null;
  /**
   * Placeholder size used for rendering until setDimension supplies the real one.
   */
  private Dimension buttonDimension = new Dimension(10, 10);
  private final List<ThumbnailModelListener> listeners = new ArrayList<ThumbnailModelListener>();
  /**
   * -1 means no chart selected yet; segment changes reset it to 0.
   */
  private int selectedIndex = -1;
  private final FewsEnvironment environment;
  private final Displays displays;
  private TimeSeriesDialog drawingDialog;
  private volatile List<ChartThumbnailComponent> cachedComponents = new ArrayList<ChartThumbnailComponent>();
  /**
   * Starts below any real time, so the first poll that finds a primary dialog normally differs and
   * triggers a load.
   */
  private long lastTimeTimeSeriesLoaded = Long.MIN_VALUE;

  public ShortcutsThumbnailModel(FewsEnvironment environment, Displays displays) {
    super();
    if (environment == null) {
      throw new IllegalArgumentException("environment == null");
    }
    if (displays == null) {
      throw new IllegalArgumentException("displays == null");
    }
    this.environment = environment;
    this.displays = displays;
    // The hidden drawing dialog must exist before the poll timer can lead to a load; the timer
    // fields are already set because field initializers run right after super().
    init();
    this.displays.addDisplaySelectionListener(displaySelectionListener);
    updateTimer.start();
  }

  private void startLoadingThumbnails() {
    // Empties the cache first, so if there is no primary dialog the model ends with no thumbnails.
    cachedComponents.clear();

    final TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
    if(timeSeriesDialog == null){
      return;
    }
    SegmentNode segment = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
    // The hidden dialog draws at the current thumbnail size over the period zoomed in the primary
    // dialog; images arrive through thumbnailCallback.
    drawingDialog.startCreateSegmentThumbnails(segment, buttonDimension.width, buttonDimension.height, timeSeriesDialog.getZoomedPeriod(), thumbnailCallback);
  }

  public int getIndexSelectedComponent() {
    return selectedIndex;
  }

  private void fireRefreshThumbnails() {
    for (ThumbnailModelListener listener : listeners) {
      listener.refreshThumbnails();
    }
  }

  private void fireSelectionChangeEvent(int index) {
    for (ThumbnailModelListener listener : listeners) {
      listener.selectionChanged(index);
    }
  }

  private void fireClearThumbnails() {
    for (ThumbnailModelListener listener: listeners) {
      listener.clearThumbnails();
    }
  }

  private void init() {
    drawingDialog = new TimeSeriesDialog();
    drawingDialog.run(environment, "chart");
    drawingDialog.setVisible(false);
  }

  /**
   * Returns a snapshot array; the navigation methods use its length as the current chart count.
   */
  public Component[] getThumbnailComponents() {
    return cachedComponents.toArray(new Component[cachedComponents.size()]);
  }

  public void showComponent(final int index) {
    // The index is stored unchecked; the goto methods keep it within the cached count.
    selectedIndex = index;

    SegmentNode selectedNode = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
    FewsInstance.getLauncher().updateSelectedPlotConsumers(selectedNode, index);

    // Only the document dock is scanned; a visible, unlocked, non-primary dialog will show the
    // chart itself, so the primary one is not brought forward.
    if (!isAnyUnlockedTimeSeriesDialogVisible()) {
      displays.showComponent(FewsInstance.getLauncher().getPrimaryTimeSeriesDialog());
    }
    fireSelectionChangeEvent(index);
  }

  private boolean isAnyUnlockedTimeSeriesDialogVisible() {
    List<Component> list = displays.getDisplays(DockLocation.DOCUMENT);
    for (Component component : list) {
      if (component instanceof TimeSeriesDialog) {
        TimeSeriesDialog dialog = (TimeSeriesDialog) component;
        if (!dialog.isPrimaryDialog() && !dialog.isLockedForChange() && dialog.isVisible()) {
          return true;
        }
      }
    }
    return false;
  }

  public String getToolTipText(Component component) {
    return component.getName();
  }

  public void dispose() {
    // Timers stop first so no reload starts against the drawing dialog after it has been disposed.
    updateTimer.stop();
    thumbnailLoadingDelayTimer.stop();
    // Passing null removes the property listener from the current parent.
    setParentComponent(null);
    drawingDialog.setTimeSeriesChartListener(null);
    drawingDialog.dispose();
    listeners.clear();
    if (displays != null) {
      displays.removeDisplaySelectionListener(displaySelectionListener);
    }

  }


  /**
   * Buttons are returned in the order first, previous, next, last; each one calls the matching
   * goto method.
   */
  public List<Component> getCommands() {

    ArrayList<Component> list = new ArrayList<Component>();

    ImageIcon firstIcon = new ImageIcon(ShortcutsThumbnailModel.class.getResource("icons/first.png"));
    list.add(createButton("Go to first chart", firstIcon, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        gotoFirst();
      }
    }));

    ImageIcon previousIcon = new ImageIcon(SegmentSelectionDialog.class.getResource("icons/previousSegment.png"));
    list.add(createButton("Go to previous chart (SHIFT+ALT+G)", previousIcon, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        gotoPrevious();
      }
    }));

    ImageIcon nextIcon = new ImageIcon(SegmentSelectionDialog.class.getResource("icons/nextSegment.png"));
    list.add(createButton("Go to next chart (ALT+G)", nextIcon, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        gotoNext();
      }
    }));

    ImageIcon lastIcon = new ImageIcon(ShortcutsThumbnailModel.class.getResource("icons/last.png"));
    list.add(createButton("Go to last chart", lastIcon, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        gotoLast();
      }
    }));
    return list;
  }

  private static Component createButton(String toolTip, ImageIcon imageIcon, ActionListener listener) {
    JButton button = new JButton();
    button.setToolTipText(toolTip);
    button.setIcon(imageIcon);
    button.addActionListener(listener);
    return button;
  }

  public void gotoNext() {
    // From -1 this moves to 0 when there is at least one thumbnail: with 3 cached, -1 >= 2 is
    // false, so chart 0 is shown; at index 2 it stops.
    int selectedIndex = this.selectedIndex;
    Component[] components = getThumbnailComponents();
    if (selectedIndex >= (components.length - 1)) {
      return;
    }
    showComponent(selectedIndex + 1);
  }

  public void gotoLast() {
    Component[] components = getThumbnailComponents();
    if (components.length == 0){
      return;
    }
    showComponent(components.length - 1);
  }

  public void gotoFirst() {
    Component[] components = getThumbnailComponents();
    if (components.length == 0){
      return;
    }
    showComponent(0);
  }

  public void gotoPrevious() {
    int selectedIndex = this.selectedIndex;
    Component[] components = getThumbnailComponents();
    // With no selection or at the first chart there is nothing before, so nothing happens.
    if(selectedIndex == -1){
      return;
    }
    if (selectedIndex == 0) {
      return;
    }
    // With 3 cached, an index of 3 still moves to 2, while 4 or more leaves the selection
    // unchanged.
    if (selectedIndex > components.length) {
      return;
    }
    showComponent(selectedIndex - 1);
  }

  public void resetSelectedPlotIndex() {
    // Sets the index without notifying listeners; the next finished load reports it.
    selectedIndex = 0;
  }

  public void setSegment(SegmentNode segmentNode) {
    // The view is cleared at once, while the reload itself waits for the delay timer and reads the
    // segment from the global selection.
    fireClearThumbnails();
    selectedIndex = 0;
    triggerThumbnailLoadingTimer();
  }

  private TimeSeriesDialog.ThumbnailCallback thumbnailCallback = new TimeSeriesDialog.ThumbnailCallback() {
    public void plotCreated(SegmentNode segmentNode, int plotIndex, Image image) {
      // Images are appended in callback order, so a chart's position in the cache is its selection
      // index.
      cachedComponents.add(new ChartThumbnailComponent(image));
    }

    public void finished(SegmentNode segmentNode) {
      // After a full reload the view is rebuilt and then told the current index again, so the
      // highlight survives the refresh.
      fireRefreshThumbnails();
      fireSelectionChangeEvent(selectedIndex);
    }
  };

  /**
   * Thumbnail whose reported size is the image's own size, not its layout bounds; the sizes are -1
   * while the image size is still unknown.
   */
  private static class ChartThumbnailComponent extends JComponent {
    private Image image;

    private ChartThumbnailComponent(Image image) {
      super();
      this.image = image;
    }

    public int getHeight() {
      return image.getHeight(null);
    }

    public int getWidth() {
      return image.getWidth(null);
    }

    public void print(Graphics g) {
      g.drawImage(image, 0, 0, null);
    }
  }

  public void addThumbnaileModelListener(ThumbnailModelListener listener) {
    listeners.add(listener);
  }

  public void removeThumbnailModelListener(ThumbnailModelListener listener) {
    listeners.remove(listener);
  }

  private PropertyChangeListener parentListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
      // Any property change on the parent rechecks it, so polling runs only while the parent is
      // displayable.
      if (parent.isDisplayable()) {
        if (!updateTimer.isRunning()) {
          updateTimer.start();
        }
      } else if (!parent.isDisplayable()) {
        if (updateTimer.isRunning()) {
          updateTimer.stop();
        }
      }
    }
  };

  public void setParentComponent(Component component) {
    // Moves the listener from the old parent to the new one, so at most one parent is watched.
    if (parent != null) {
      parent.removePropertyChangeListener(parentListener);
    }
    parent = component;
    if (parent != null) {
      parent.addPropertyChangeListener(parentListener);
    }
  }

  public void setDimension(Dimension dimension) {
    // A new size makes the cached images stale, so they are reloaded at the new size.
    this.buttonDimension = dimension;
    triggerThumbnailLoadingTimer();
  }

  /**
   * Delays the thumbnail loading by 100 ms so only one timer will actually trigger the thumbnail loading even if for many events
   */
  private ActionListener delayActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // A Swing Timer repeats by default; stopping it here makes each burst of requests produce a
      // single load.
      thumbnailLoadingDelayTimer.stop();
      startLoadingThumbnails();
    }
  };
  private Timer thumbnailLoadingDelayTimer = new Timer(100, delayActionListener);

  /**
   * Restarting pushes the load back a full 100 ms: requests at 0, 50 and 120 ms lead to one load
   * at about 220 ms.
   */
  private void triggerThumbnailLoadingTimer() {
    if(thumbnailLoadingDelayTimer.isRunning()){
      thumbnailLoadingDelayTimer.restart();
    }else{
      thumbnailLoadingDelayTimer.start();
    }
  }

  public void refreshGui() {
    triggerThumbnailLoadingTimer();
  }


  /**
   * Checks each second to see if new time series were loaded and then refreshes the thumbnails.
   */
  private ActionListener updateActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {

      TimeSeriesDialog primaryTimeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
      if(primaryTimeSeriesDialog == null){
        return;
      }
      // Only a changed finish time means new time series, so an unchanged one causes no reload.
      if (lastTimeTimeSeriesLoaded != primaryTimeSeriesDialog.getLastTimeSeriesLoadedFinishTime()) {
        lastTimeTimeSeriesLoaded = primaryTimeSeriesDialog.getLastTimeSeriesLoadedFinishTime();
        triggerThumbnailLoadingTimer();
      }
    }
  };

  private Timer updateTimer = new Timer(1000, updateActionListener);

  /**
   * Registered with the displays in the constructor and removed again in dispose.
   */
  private DisplaySelectionListener displaySelectionListener = new DisplaySelectionListener() {
    public void displaySelectionChanged(DisplaySelectionEvent evt) {
    }

    public void toolSelectionChanged(DisplaySelectionEvent evt) {
      if (evt.getSelection() == parent) {
      }
    }
  };
}
