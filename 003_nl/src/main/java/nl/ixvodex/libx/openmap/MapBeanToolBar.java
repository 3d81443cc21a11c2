/*
 * Provides a Swing toolbar that drives a BufferedMapBeanx: its mode toggles, history buttons, zoom
 * extent combo box, layer dialog, tooltip toggle and polygon toggle each call into the map bean.
 * Named location/parameter selections are kept in UserSettings under two subjects and listed in a
 * combo box. Two flags coordinate the listeners: disableEvents makes every guarded handler return
 * early while code changes a control itself, and dirty makes the next paint rebuild the combo
 * boxes and button visibility. Map events only set dirty and repaint. dispose must be called to
 * detach the listeners this toolbar registers on the map bean.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.omGraphics.OMRect;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.NoSelectionComboBoxRenderer;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

public class MapBeanToolBar extends JToolBar implements Disposable {
	private static final Icon ZOOM_IN_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "zoom_in.png");
    private static final Icon ZOOM_OUT_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "zoom_out.png");
    private static final Icon PAN_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "pan.png");
    private static final Icon BACK_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "zoom_back.png");
    private static final Icon FORWARD_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "zoom_forward.png");
    private static final Icon RECTANGLE_SELECT_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "rectangle_select.png");
    private static final Icon LASSO_SELECT_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "lasso_select.png");
    private static final Icon SELECTIONS_ADD_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "selections_add.png");
    private static final Icon SELECTIONS_REMOVE_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "selections_remove.png");
    private static final Icon LAYERS_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "layers.png");
    private static final Icon INFO_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "info.gif");
    private static final Icon SELECT_POLYGON_ICON = IconUtils.getIcon(MapBeanToolBar.class, "icons", "select_polygon.png");
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MapBeanToolBar.class.getName(),
        Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);
    private static final String LOCATION_SELECTIONS_SUBJECT = "LocationSelections";
	private static final String PARAMETER_SELECTIONS_SUBJECT = "ParameterSelections";
	/**
	 * Static and read when each instance's fields are initialised, so a change affects only
	 * toolbars built afterwards.
	 */
	private static int scalePercentage = 100; // percentage of the default 25 pixel button size
	
	/**
	 * Must run before the constructor to have an effect, because buttonDimension and the separator
	 * size are computed once per instance.
	 */
	public static void setScalePercentage(int scalePercentage) {
		MapBeanToolBar.scalePercentage = scalePercentage;
	}

	/**
	 * Integer arithmetic, so 150 percent gives 25 * 150 / 100 = 3750 / 100 = 37 pixels, with the
	 * fraction dropped.
	 */
	private final Dimension buttonDimension = new Dimension(25 * scalePercentage / 100, 25 * scalePercentage / 100);
    private final JToggleButton zoomInButton = new JToggleButton();
    private final JToggleButton zoomOutButton = new JToggleButton();
    private final JToggleButton panButton = new JToggleButton();
    private final JButton backButton = new JButton();
    private final JButton forwardButton = new JButton();
    private final JComboBox zoomExtentComboBox = new JComboBox();
    private final JToggleButton rectangleSelectButton = new JToggleButton();
    private final JToggleButton lassoSelectButton = new JToggleButton();
    private final JToggleButton selectionsAddButton = new JToggleButton();
    private final JToggleButton selectionsRemoveButton = new JToggleButton();
    private final JComboBox<LocationParameterSelection> locationSelectionComboBox = new JComboBox<LocationParameterSelection>();
    private final JButton layersButton = new JButton();
    private final JToggleButton infoButton = new JToggleButton();
    private final JToggleButton polygonSelectionButton = new JToggleButton();
    private final BufferedMapBeanx mapBean;
    /**
     * Set around programmatic setSelected/setSelectedIndex calls so the guarded handlers below
     * return early instead of acting on changes the toolbar made itself.
     */
    private boolean disableEvents = false;
    private final Window owner;
    private JDialog layerDialog = null;
    private boolean polygonSelectionEnabled = false;

    /**
     * Starts true so the first paint fills both combo boxes and sets button visibility through
     * refreshBoxesAndButtons.
     */
    private boolean dirty = true;

    private final Listeners<String> newLocationParameterSelectionListeners = new Listeners<String>();
    private final Listeners<LocationParameterSelection> selectLocationParameterSelectionListeners = new Listeners<LocationParameterSelection>();
    /**
     * Holds the symbol layer's generator while the info button has it removed, so deselecting the
     * button can put the same one back.
     */
    private IndexToolTipGenerator currentIndexToolTipGenerator = null;
    private final MouseReleasedAdapter mouseReleasedAdapter;
    private final MouseMovedAdapter mouseMovedAdapter;
    private final ProjectionListener mapProjectionListener;
    /**
     * True only while polygon selection was switched on by holding Shift, so releasing Shift
     * undoes only that and leaves a selection made with the button alone.
     */
    private boolean shiftDownPolygonSelection = false;

    /**
     * Index -1 means nothing is chosen. Otherwise the index maps directly onto the map bean's
     * extent numbering, because loadZoomExtendComboBox adds extent names in order 0 to n-1.
     */
    private void zoomExtentComboBoxMouseClickedListener(final MouseEvent e){
        if (disableEvents) {
            return;
        }
        if (zoomExtentComboBox.getSelectedIndex() == -1){
            return;
        }
        mapBean.zoomToExtent(zoomExtentComboBox.getSelectedIndex());
    }

    /**
     * Same zoom as the mouse handler; the combo's action events cover keyboard and list selection.
     */
    private void zoomExtentComboBoxActionListener(final ActionEvent e) {
        if (disableEvents) {
            return;
        }
        if (zoomExtentComboBox.getSelectedIndex() == -1){
            return;
        }
        mapBean.zoomToExtent(zoomExtentComboBox.getSelectedIndex());
    }

    private void zoomInButtonActionListener(final ActionEvent e) {
        if (disableEvents) {
            return;
        }
        // mode 1: zoom in
        handleModeButtonClick((JToggleButton) e.getSource(), 1);
    }

    private void zoomOutButtonActionListener(final ActionEvent e) {
        if (disableEvents) {
            return;
        }
        // mode 2: zoom out
        handleModeButtonClick((JToggleButton) e.getSource(), 2);
    }

    private void panButtonActionListener(final ActionEvent e) {
        if (disableEvents) {
            return;
        }
        // mode 3: pan
        handleModeButtonClick((JToggleButton)e.getSource(), 3);
    }

    /**
     * Called on both mouse release and mouse move over the map, so the Shift state is checked on
     * every pointer update. setSelected on a JToggleButton does not notify action listeners, so
     * the map mode is set here directly.
     */
    private void mapMouseMotionListener(final MouseEvent e) {
        // Only applies while the polygon button is shown, which updateButtonVisibility allows only
        // when enabled and some layer supports polygon selection.
        if (e.isShiftDown() && polygonSelectionButton.isVisible() && !polygonSelectionButton.isSelected()){
            shiftDownPolygonSelection = true;
            polygonSelectionButton.setSelected(true);
            mapBean.setPolygonSelectionMode(true);
        }
        else if (!e.isShiftDown() && shiftDownPolygonSelection && polygonSelectionButton.isSelected()){
            shiftDownPolygonSelection = false;
            polygonSelectionButton.setSelected(false);
            mapBean.setPolygonSelectionMode(false);
            
        }
    }

    /**
     * Gives the five mode toggles radio-like behaviour without a ButtonGroup, so the active toggle
     * can also be clicked off to return to mode 0.
     */
    private void handleModeButtonClick(final JToggleButton button, final int mode) {
        mapBean.transferFocus();
        if (button.isSelected()) {
            mapBean.setMode(mode);
            // For example, with pan active, clicking zoom in sets mode 1 and clears pan; the guard
            // keeps the cleared buttons' handlers from running during these calls.
            disableEvents = true;
            if (button != zoomInButton) zoomInButton.setSelected(false);
            if (button != zoomOutButton) zoomOutButton.setSelected(false);
            if (button != panButton) panButton.setSelected(false);
            if (button != rectangleSelectButton) rectangleSelectButton.setSelected(false);
            if (button != lassoSelectButton) lassoSelectButton.setSelected(false);
            disableEvents = false;
        } else {
            // back to the default mode
            mapBean.setMode(0);
        }
    }

    private void backButtonActionListener(final ActionEvent e) {
        if (disableEvents) {
            return;
        }

        mapBean.transferFocus();
        mapBean.gotoPreviousProjectionBackward();
    }

    private void forwardButtonActionListener(final ActionEvent e) {
        if (disableEvents){
            return;
        }

        mapBean.transferFocus();
        mapBean.gotoPreviousProjectionForward();
    }
    
    private void rectangleSelectButtonActionListener(final ActionEvent e){
        if (disableEvents){
            return;
        }
        // mode 4: rectangle selection
        handleModeButtonClick((JToggleButton)e.getSource(), 4);
    }
    
    private void lassoSelectButtonActionListener(final ActionEvent e){
        if (disableEvents){
            return;
        }
        // mode 5: lasso selection
        handleModeButtonClick((JToggleButton)e.getSource(), 5);
    }
    
    /**
     * Fires on every click with a selection, even one that does not change the item, so the
     * listeners can re-apply the current selection.
     */
    private void locationSelectionComboBoxMouseClickedListener(final MouseEvent e){
        if (disableEvents){
            return;
        }
        if (locationSelectionComboBox.getSelectedIndex() == -1){
            return;
        }
        mapBean.transferFocus();
        LocationParameterSelection item = locationSelectionComboBox.getItemAt(locationSelectionComboBox.getSelectedIndex());
        selectLocationParameterSelectionListeners.fire(item);
    }
    
    /**
     * Also marks the toolbar dirty so the remove button's visibility and the lists are refreshed
     * on the next paint.
     */
    private void locationSelectionComboBoxActionListener(final ActionEvent e){
        if (disableEvents){
            return;
        }
        if (locationSelectionComboBox.getSelectedIndex() == -1){
            return;
        }
        mapBean.transferFocus();
        dirty = true;
        LocationParameterSelection item = locationSelectionComboBox.getItemAt(locationSelectionComboBox.getSelectedIndex());
        selectLocationParameterSelectionListeners.fire(item);
    }
    
    /**
     * Returns an empty array rather than null when nothing is selected.
     */
    public String[] getSelectedLocationIDs(){
        if (locationSelectionComboBox.getSelectedIndex() == -1){
            return new String[0];
        }
        LocationParameterSelection item = locationSelectionComboBox.getItemAt(locationSelectionComboBox.getSelectedIndex());
        return item.getLocationIDs();
    }
    
    public String[] getSelectedParameterIDs(){
        if (locationSelectionComboBox.getSelectedIndex() == -1){
            return new String[0];
        }
        LocationParameterSelection item = locationSelectionComboBox.getItemAt(locationSelectionComboBox.getSelectedIndex());
        return item.getParameterIDs();
    }
    
    /**
     * The add button behaves as a push button: its toggle state is cleared at once. The toolbar
     * stores nothing itself here and only passes the chosen name to the listeners.
     */
    private void selectionsAddButtonActionListener(final ActionEvent e) {
        if (disableEvents){
            return;
        }

        mapBean.transferFocus();
        
        if (!(e.getSource() instanceof JToggleButton)){
            return;
        }
        JToggleButton source = (JToggleButton)e.getSource();
        source.setSelected(false);
        // Returns null when the dialog is cancelled, which skips the rest; "new selection" is the
        // preset text.
        String name = (String) JOptionPane.showInputDialog(source, BUNDLE.getString("MapBeanToolBar.SelectionNamePrompt"), BUNDLE.getString("MapBeanToolBar.AddSelection"), JOptionPane.PLAIN_MESSAGE, null, null, "new selection");
        if (null != name){
        	// Lowercasing makes names that differ only in case share one UserSettings key.
        	name = name.toLowerCase();
            // These literals equal LOCATION_SELECTIONS_SUBJECT and PARAMETER_SELECTIONS_SUBJECT,
            // so an existing name in either subject counts as a clash.
            if (UserSettings.variableExists("LocationSelections", name)||UserSettings.variableExists("ParameterSelections", name)) {
                // Any answer other than YES (0), including closing the dialog, cancels without
                // notifying the listeners.
                if (JOptionPane.showConfirmDialog(source,  BUNDLE.getString("MapBeanToolBar.OverwriteQuestion"), "", JOptionPane.YES_NO_OPTION) != 0) {
                    return;
                }
                // Both old entries are deleted first, so a new selection without parameters does
                // not keep the old parameter IDs under the same name.
                removeLocationParameterSelection(name);

            }
            newLocationParameterSelectionListeners.fire(name);
        }
    }

    /**
     * Deletes the stored entries of the currently selected item and then leaves the combo with no
     * selection.
     */
    private void selectionsRemoveButtonActionListener(final ActionEvent e){
        if (disableEvents){
            return;
        }
        mapBean.transferFocus();
        
        if (!(e.getSource() instanceof JToggleButton)){
            return;
        }
        JToggleButton source = (JToggleButton)e.getSource();
        source.setSelected(false);
        
        int itemSeletedIndex = locationSelectionComboBox.getSelectedIndex();
        if (itemSeletedIndex == -1){
            return;
        }
        String locationParameterSelectionId = locationSelectionComboBox.getItemAt(itemSeletedIndex).getId();
        // refreshBoxesAndButtons rebuilds the list from UserSettings, so the deleted name
        // disappears from the combo.
        removeLocationParameterSelection(locationParameterSelectionId);
        refreshBoxesAndButtons();
        // Cleared after the reload, because the reload reapplies the previous index, which may now
        // point at another selection.
        locationSelectionComboBox.setSelectedIndex(-1);
        loadSelectionsRemoveButton();
    }

	/**
	 * Each subject is checked on its own because a selection may exist in only one of them.
	 */
	private static void removeLocationParameterSelection(String locationParameterSelectionId) {
		if (UserSettings.variableExists(LOCATION_SELECTIONS_SUBJECT, locationParameterSelectionId)) {
			UserSettings.deleteValue(LOCATION_SELECTIONS_SUBJECT, locationParameterSelectionId);
		}
		if (UserSettings.variableExists(PARAMETER_SELECTIONS_SUBJECT, locationParameterSelectionId)) {
			UserSettings.deleteValue(PARAMETER_SELECTIONS_SUBJECT, locationParameterSelectionId);
		}
	}
    
    /**
     * Reuses one non-modal layer dialog. Closing it disposes it and clears the field, so the next
     * click builds a new LayerPanel.
     */
    private void layersButtonActionListener(final ActionEvent e) {
        if (disableEvents){
            return;
        }

        mapBean.transferFocus();
        if (layerDialog != null){
            // An open dialog is re-packed and centred on its owner before being shown again.
            if (layerDialog.isVisible()){
                layerDialog.pack();
                WindowUtils.centerToOwner(layerDialog);
            }
            layerDialog.setVisible(true);
            return;
        }
        final LayerPanel layerPanel = new LayerPanel(mapBean);
        // The JDialog constructor needs a Frame or a Dialog as owner, so the stored Window is cast
        // to whichever applies.
        if (owner instanceof Frame){
            layerDialog = new JDialog((Frame)owner, false){
                protected void processWindowEvent(final WindowEvent e) {
                    super.processWindowEvent(e);
                    // On close the dialog disposes itself and clears the toolbar's reference,
                    // which sends the next click down the create path.
                    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                        setVisible(false);
                        dispose();
                        layerDialog = null;
                    }
                }
            };
        }
        else{
            layerDialog = new JDialog((Dialog)owner, false){
                protected void processWindowEvent(final WindowEvent e) {
                    super.processWindowEvent(e);
                    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                        setVisible(false);
                        dispose();
                        layerDialog = null;
                    }
                }
            };
        }
        final Container pane = layerDialog.getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(layerPanel, BorderLayout.CENTER);
        layerDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        WindowUtils.changeToToolWindow(layerDialog);
        layerDialog.pack();
        layerDialog.setTitle(BUNDLE.getString("MapBeanToolBar.Layers"));
        // The position is taken from the button's coordinates on screen.
        layerDialog.setLocation(layersButton.getLocationOnScreen().x, layersButton.getLocationOnScreen().y+layersButton.getHeight());
        layerDialog.setVisible(true);
    }

    /**
     * The info toggle and the polygon toggle exclude each other: turning this on first switches
     * polygon selection off.
     */
    private void infoButtonActionListener(final ActionEvent e) {
        if (disableEvents) {
            return;
        }
        if (mapBean.isPolygonSelectionMode()){
        	// The guard stops clearing the polygon button from re-entering its handler.
        	disableEvents = true;
        	polygonSelectionButton.setSelected(false);
            disableEvents = false;
        	mapBean.setPolygonSelectionMode(false);
        }
        // When the map supports a toolbar tooltip, selecting the button hides tooltips and
        // clearing it shows them again; otherwise the button state directly sets optional tooltip
        // visibility.
        if (mapBean.isToolbarButtonToolTipAvailable()){
        	SymbolLayer symbolLayer = (SymbolLayer)mapBean.getLayer(SymbolLayer.class);
	        if (infoButton.isSelected()) {
	            mapBean.setToolbarButtonToolTipVisible(false);
	            mapBean.setOptionalToolTipsVisible(false);
	            if (symbolLayer != null){
                    // The generator is moved out of the layer rather than dropped, so the else
                    // branch can restore it.
                    currentIndexToolTipGenerator = symbolLayer.getIndexToolTipGenerator();
                    symbolLayer.setIndexToolTipGenerator(null);
                }
	        } else {
	            mapBean.setOptionalToolTipsVisible(true);
	            mapBean.setToolbarButtonToolTipVisible(true);
                if (symbolLayer != null){
                    symbolLayer.setIndexToolTipGenerator(currentIndexToolTipGenerator);
                }
	        }
        }
        else{
	        mapBean.setOptionalToolTipsVisible(infoButton.isSelected());
        }
        mapBean.transferFocus();
    }
    
    /**
     * Turns optional tooltips off first, mirroring the info handler, so the two modes are never on
     * together.
     */
    private void polygonSelectionButtonActionListener(final ActionEvent e)  {
        if (disableEvents) {
            return;
        }
        if (mapBean.isOptionalToolTipsVisible()){
        	disableEvents = true;
            infoButton.setSelected(false);
            disableEvents = false;
            mapBean.setOptionalToolTipsVisible(false);
        }
        mapBean.setPolygonSelectionMode(polygonSelectionButton.isSelected());
        mapBean.transferFocus();
            
    }

    /**
     * Keeps the zoom extent combo in step with the map after any projection change. The guard
     * makes the selection change show the index without zooming again.
     */
    private void mapProjectionListener(final ProjectionEvent e) {
        // An empty combo is skipped because there is no item to select.
        if (zoomExtentComboBox.getItemCount() == 0 ){
            return;
        }
        disableEvents = true;
        zoomExtentComboBox.setSelectedIndex(mapBean.getCurrentZoomExtendIndex());
        disableEvents = false;
    }

    /**
     * Components are added in call order, which sets the left-to-right order of the toolbar.
     */
    public MapBeanToolBar(Window owner, BufferedMapBeanx mapBean) {
        this.owner = owner;
        this.mapBean = mapBean;
        // Selection controls start hidden; callers show them with setLocationSelection(true).
        setLocationSelection(false);
        zoomExtentComboBox.setRenderer(new NoSelectionComboBoxRenderer(BUNDLE.getString("MapBeanToolBar.ZoomExtents")));
        locationSelectionComboBox.setRenderer(new NoSelectionComboBoxRenderer(BUNDLE.getString("MapBeanToolBar.LocationSelections")));
        locationSelectionComboBox.setPreferredSize(new Dimension(200, 22));
        setRollover(true);
        setBorderPainted(false);
        //buttons
        initButton(zoomInButton, BUNDLE.getString("MapBeanToolBar.ZoomIn"), ZOOM_IN_ICON, this::zoomInButtonActionListener);
        initButton(zoomOutButton, BUNDLE.getString("MapBeanToolBar.ZoomOut"), ZOOM_OUT_ICON, this::zoomOutButtonActionListener);
        initButton(panButton, BUNDLE.getString("MapBeanToolBar.Pan"), PAN_ICON, this::panButtonActionListener);
        initButton(backButton, BUNDLE.getString("MapBeanToolBar.Back"), BACK_ICON, this::backButtonActionListener);
        initButton(forwardButton, BUNDLE.getString("MapBeanToolBar.Forward"), FORWARD_ICON, this::forwardButtonActionListener);
        loadZoomExtendComboBox();
        add (zoomExtentComboBox);
        zoomExtentComboBox.setToolTipText(BUNDLE.getString("MapBeanToolBar.PredefinedZoomExtents"));
        zoomExtentComboBox.addActionListener(this::zoomExtentComboBoxActionListener);
        zoomExtentComboBox.addMouseListener(new MouseClickedAdapter(e -> zoomExtentComboBoxMouseClickedListener((MouseEvent) e)));
        zoomExtentComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        initButton(layersButton, BUNDLE.getString("MapBeanToolBar.Layers"), LAYERS_ICON, this::layersButtonActionListener);
        initButton(infoButton, "tooltip", INFO_ICON, this::infoButtonActionListener);
        // With a toolbar tooltip the info button is always shown; otherwise it stays hidden here
        // and updateButtonVisibility later decides from optional tooltip availability.
        if (mapBean.isToolbarButtonToolTipAvailable()){
	        infoButton.setVisible(true);
        }
        else{
            infoButton.setVisible(false);
        }
        initButton(polygonSelectionButton, BUNDLE.getString("MapBeanToolBar.SelectByMapItem"), SELECT_POLYGON_ICON, this::polygonSelectionButtonActionListener);
        // Hidden until the first refresh, which shows it only when polygon selection is enabled
        // and a layer supports it.
        polygonSelectionButton.setVisible(false);
        add(new Separator(new Dimension(25 * scalePercentage / 100, 25 * scalePercentage / 100)));
        initButton(rectangleSelectButton, BUNDLE.getString("MapBeanToolBar.RectangleSelect"), RECTANGLE_SELECT_ICON, this::rectangleSelectButtonActionListener );
        initButton(lassoSelectButton, BUNDLE.getString("MapBeanToolBar.LassoSelect"), LASSO_SELECT_ICON, this::lassoSelectButtonActionListener);
        initButton(selectionsAddButton, BUNDLE.getString("MapBeanToolBar.SelectionsAdd"), SELECTIONS_ADD_ICON, this::selectionsAddButtonActionListener);
        initButton(selectionsRemoveButton, BUNDLE.getString("MapBeanToolBar.SelectionsRemove"), SELECTIONS_REMOVE_ICON, this::selectionsRemoveButtonActionListener);
        add (locationSelectionComboBox);
        locationSelectionComboBox.setToolTipText(BUNDLE.getString("MapBeanToolBar.LocationSelections"));
        locationSelectionComboBox.addActionListener(this::locationSelectionComboBoxActionListener);
        locationSelectionComboBox.addMouseListener(new MouseClickedAdapter(e -> locationSelectionComboBoxMouseClickedListener((MouseEvent) e)));
        locationSelectionComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        locationSelectionComboBox.setSelectedIndex(-1);

        // listeners
        mapProjectionListener = this::mapProjectionListener;
        this.mapBean.addProjectionListener(mapProjectionListener);
        mouseReleasedAdapter  = new MouseReleasedAdapter(e -> mapMouseMotionListener((MouseEvent) e));
        this.mapBean.addMouseListener(mouseReleasedAdapter);
        mouseMovedAdapter  = new MouseMovedAdapter(e -> mapMouseMotionListener((MouseEvent) e));
        this.mapBean.addMouseMotionListener(mouseMovedAdapter);

        // Field initialisers run before this constructor body, so both lambda fields below are
        // already set here.
        this.mapBean.addVisibleLayersChangedListener(mapVisibleLayersChangedListener);
        this.mapBean.addNewZoomExtentListener(mapExtentAddedListener);

        // Forces the first paint to run refreshBoxesAndButtons.
        dirty = true;
    }


    /**
     * Called from paint when dirty. It clears dirty last, after the loaders, because
     * loadLocationSelectionComboBox sets it again.
     */
    private void refreshBoxesAndButtons() {
        updateButtonVisibility();
        loadLocationSelectionComboBox();
        loadZoomExtendComboBox();
        loadSelectionsRemoveButton();
        dirty = false;
    }

    private void updateButtonVisibility() {
        polygonSelectionButton.setVisible( polygonSelectionEnabled && mapBean.isAnyLayerUsedForPolygonSelection() );
        if (mapBean.isToolbarButtonToolTipAvailable()){
            return;
        }
        // When a toolbar tooltip is available, the constructor has already made the info button
        // visible and it is left that way.
        infoButton.setVisible( mapBean.isOptionalToolTipAvailable());
    }

    /**
     * Builds one item per distinct name found under either subject and attaches the stored
     * location and parameter ID strings. The HashSet removes duplicates, so the list follows hash
     * order rather than any sort.
     */
    private void loadLocationSelectionComboBox(){
        disableEvents = true;
        final int selectedIndex = locationSelectionComboBox.getSelectedIndex();
        locationSelectionComboBox.removeAllItems();
        String[] locationSelectionNames = UserSettings.getVariables(LOCATION_SELECTIONS_SUBJECT);
        
        String[] parameterSelectionNames = UserSettings.getVariables(PARAMETER_SELECTIONS_SUBJECT);

        Set<String> selectionSet =  new HashSet<String>(Arrays.asList(locationSelectionNames));
        selectionSet.addAll(Arrays.asList(parameterSelectionNames));

        for (String selectionName : selectionSet) {
            LocationParameterSelection selection = new LocationParameterSelection(selectionName);
            if(UserSettings.variableExists(LOCATION_SELECTIONS_SUBJECT, selection.getId())){
                String locationSelectionIDs = UserSettings.getString(LOCATION_SELECTIONS_SUBJECT, selection.getId());
                selection.setLocationIDsAsString(locationSelectionIDs);
                
            }
            if (UserSettings.variableExists(PARAMETER_SELECTIONS_SUBJECT, selection.getId())){
                String parameterSelectionIDs = UserSettings.getString(PARAMETER_SELECTIONS_SUBJECT, selection.getId());
                selection.setParameterIDsAsString(parameterSelectionIDs);
            }
           
            locationSelectionComboBox.addItem(selection);
        }
        // The previous index is reapplied by position, so after a name is added or removed it may
        // select another selection. -1 always passes and keeps nothing selected.
        if (selectedIndex < locationSelectionComboBox.getItemCount()) {
            locationSelectionComboBox.setSelectedIndex(selectedIndex);
        }
        // The combo is hidden only when nothing is selected and it has no items, and shown again
        // when an item is selected; otherwise its visibility is left as it was.
        if (locationSelectionComboBox.getSelectedIndex() == -1) {
            if (locationSelectionComboBox.getItemCount() == 0 && locationSelectionComboBox.isVisible()) {
                locationSelectionComboBox.setVisible(false);
            }
        } else if (!locationSelectionComboBox.isVisible()){
            locationSelectionComboBox.setVisible(true);
        }
        locationSelectionComboBox.invalidate();
        disableEvents = false;
        // Pinning the size to the preferred size stops the toolbar layout from stretching the
        // combo.
        locationSelectionComboBox.setMinimumSize(locationSelectionComboBox.getPreferredSize());
        locationSelectionComboBox.setMaximumSize(locationSelectionComboBox.getPreferredSize());
        // Marks the toolbar dirty again, so a call from outside refreshBoxesAndButtons gets a full
        // refresh on the next paint.
        dirty = true;
        invalidate();
        repaint();
    }

    /**
     * Shows the remove button only while a selection is chosen, since it acts on the selected
     * item.
     */
    private void loadSelectionsRemoveButton() {
        disableEvents = true;
        if (locationSelectionComboBox.getSelectedIndex() == -1) {
            if (selectionsRemoveButton.isVisible()) {
                selectionsRemoveButton.setVisible(false);
            }
        } else if (!selectionsRemoveButton.isVisible()){
            selectionsRemoveButton.setVisible(true);
        }
        disableEvents = false;
    }

    /**
     * Refills the combo from the map bean's extents and selects the current one under the guard,
     * so no zoom is triggered. The combo is shown only when there is more than one extent.
     */
    private void loadZoomExtendComboBox(){
        disableEvents = true;
        zoomExtentComboBox.removeAllItems();
        { // load zoom extents
            final int n = mapBean.getZoomExtentCount();
            for (int i = 0; i < n; i++) {
                 zoomExtentComboBox.addItem(mapBean.getZoomExtentName(i));
            }
        }
        zoomExtentComboBox.setSelectedIndex(mapBean.getCurrentZoomExtendIndex());
        zoomExtentComboBox.setVisible(mapBean.getZoomExtentCount()>1);
        zoomExtentComboBox.invalidate();
        disableEvents = false;

        zoomExtentComboBox.setMinimumSize(zoomExtentComboBox.getPreferredSize());
        zoomExtentComboBox.setMaximumSize(zoomExtentComboBox.getPreferredSize());
    }

    /**
     * Removes each listener added in the constructor and disposes an open layer dialog; the
     * toolbar receives no more map events afterwards.
     */
    public void dispose(){
        mapBean.removeProjectionListener(mapProjectionListener);
        mapBean.removeMouseListener(mouseReleasedAdapter);
        mapBean.removeMouseMotionListener(mouseMovedAdapter);
        mapBean.removeVisibleLayersChangedListener(mapVisibleLayersChangedListener);
        mapBean.removeNewZoomExtentListener(mapExtentAddedListener);
        if (layerDialog!=null){
            layerDialog.dispose();
        }
    }

    /**
     * Gives each button the same fixed scaled size and appends it to the toolbar, so the call
     * order sets its position.
     */
    private void initButton(final AbstractButton button, final String toolTipText, final Icon icon, final ActionListener actionListener){
        button.setMaximumSize(buttonDimension);
        button.setMinimumSize(buttonDimension);
        button.setPreferredSize(buttonDimension);
        button.addActionListener(actionListener);
        button.setToolTipText(toolTipText);
        button.setIcon(icon);
        add(button);
    }

	/**
	 * Read only in updateButtonVisibility; it does not mark the toolbar dirty, so the change shows
	 * on the next refresh.
	 */
	public void setPolygonSelectionEnabled(boolean polygonSelectionEnabled) {
		this.polygonSelectionEnabled = polygonSelectionEnabled;
	}

    /**
     * The refresh runs here, before painting, so changes requested through dirty are applied on
     * the next repaint rather than at once.
     */
    public void paint(final Graphics g) {
        if (dirty) {
            refreshBoxesAndButtons();
        }
        super.paint(g);
    }

    public void addNewLocationParameterSelectionListener(final Listener<String> layerListener){
        newLocationParameterSelectionListeners.add(layerListener);
    }

    public void addSelectLocationParameterSelectionListener(final Listener<LocationParameterSelection> layerListener){
        selectLocationParameterSelectionListeners.add(layerListener);
    }

    /**
     * Later refreshes may change the combo and remove button again, based on the current selection
     * and item count.
     */
    public void setLocationSelection(final boolean visible) {
        rectangleSelectButton.setVisible(visible);
        lassoSelectButton.setVisible(visible);
        selectionsAddButton.setVisible(visible);
        selectionsRemoveButton.setVisible(visible);
        locationSelectionComboBox.setVisible(visible);
    }

    /**
     * An empty selection only shows a message. Otherwise duplicates are removed, each non-empty
     * part is stored under the selection's toString() key, the list is reloaded and the new entry
     * is selected.
     */
    public void addNewLocationParameterSelection(final LocationParameterSelection locationParameterSelection) {
        if((locationParameterSelection.getLocationCount() == 0) && (locationParameterSelection.getParameterCount() == 0)){
            JOptionPane.showMessageDialog(this, BUNDLE.getString("MapBeanToolBar.EmptySelection"));
        }else{
        	locationParameterSelection.distinct();
        	if(locationParameterSelection.getLocationCount() > 0) {
        		UserSettings.setString(LOCATION_SELECTIONS_SUBJECT, locationParameterSelection.toString(), locationParameterSelection.getLocationIDsAsString());
        	}
        	if(locationParameterSelection.getParameterCount() > 0) {
        		UserSettings.setString(PARAMETER_SELECTIONS_SUBJECT, locationParameterSelection.toString(), locationParameterSelection.getParameterIDsAsString());        		
        	}
        	loadLocationSelectionComboBox();
        	// findItemIndex returns -1 when no item has the same id, which leaves the combo with
        	// nothing selected.
        	locationSelectionComboBox.setSelectedIndex(findItemIndex(locationParameterSelection, locationSelectionComboBox));
        }
    }

    /**
     * Linear search comparing ids with equals; returns the first match or -1.
     */
    private static int findItemIndex(LocationParameterSelection locationParameterSelection, final JComboBox<LocationParameterSelection> jComboBox){
        final int n = jComboBox.getItemCount();
        for (int i = 0; i < n; i++) {
            if (jComboBox.getItemAt(i).getId().equals(locationParameterSelection.getId())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Visible layers affect the polygon and info button visibility, so a change only marks the
     * toolbar dirty and lets paint refresh it.
     */
    private final Listener<BufferedMapBeanx> mapVisibleLayersChangedListener = event -> {
        dirty = true;
        repaint();
    };


    /**
     * A new zoom extent is picked up by the zoom extent combo on the refresh after the next paint.
     */
    private final Listener<OMRect> mapExtentAddedListener = event -> {
        dirty = true;
        repaint();
    };

    /**
     * Clears the selection without firing the select listeners, because the guard makes both combo
     * handlers return early.
     */
    public void deselectLocationSelectionComboBox(){
        disableEvents = true;
        locationSelectionComboBox.setSelectedIndex(-1);
        disableEvents = false;
        repaint();
    }

    /**
     * Gives callers direct access to the info toggle, whose selection state the info handler
     * reads.
     */
    public JToggleButton getTooltipButton() {
    	return infoButton;
    }
}
