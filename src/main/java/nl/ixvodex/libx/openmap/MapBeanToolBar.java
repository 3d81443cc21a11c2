/*
 * A Swing tool bar that drives a BufferedMapBeanx. Three toggle buttons, of which at most one
 * stays down, set the map's mouse mode; back and forward step through the map's projection
 * history; a combo box zooms to named extents; a layers button opens a layer dialog built on first
 * use or runs a supplied listener; and an info toggle switches optional tool tips. The
 * disableEvents flag is raised around programmatic changes to the controls so that the listeners
 * ignore those changes and do not call back into the map. A projection listener keeps the combo
 * box selection in step with the map, and dispose unregisters it and releases the dialog.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.NoSelectionComboBoxRenderer;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

public class MapBeanToolBar extends JToolBar implements Disposable {
    /**
     * Icons load once per class from the icons folder beside this class on the class path, so all
     * tool bars share the same instances.
     */
    private static final Icon ZOOM_IN_ICON = new ImageIcon(MapBeanToolBar.class.getResource("icons/zoom_in.gif"));
    private static final Icon ZOOM_OUT_ICON = new ImageIcon(MapBeanToolBar.class.getResource("icons/zoom_out.gif"));
    private static final Icon PAN_ICON = new ImageIcon(MapBeanToolBar.class.getResource("icons/pan.gif"));
    private static final Icon BACK_ICON = new ImageIcon(MapBeanToolBar.class.getResource("icons/back.gif"));
    private static final Icon FORWARD_ICON = new ImageIcon(MapBeanToolBar.class.getResource("icons/forward.gif"));
    private static final Icon LAYERS_ICON = new ImageIcon(MapBeanToolBar.class.getResource("icons/layers.gif"));
    private static final Icon INFO_ICON = new ImageIcon(MapBeanToolBar.class.getResource("icons/info.gif"));
    /**
     * Fixed size of every button, applied by initButton.
     */
    private static final Dimension BUTTON_DIMENSION = new Dimension(25, 25);

    /**
     * Texts come from a bundle named after this class's full name for the default locale, read as
     * UTF-8 properties.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MapBeanToolBar.class.getName(), Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);

    private final JToggleButton zoomInButton = new JToggleButton();
    private final JToggleButton zoomOutButton = new JToggleButton();
    private final JToggleButton panButton = new JToggleButton();
    private final JButton backButton = new JButton();
    private final JButton forwardButton = new JButton();
    private final JComboBox zoomExtentComboBox = new JComboBox<>();
    private final JButton layersButton = new JButton();
    private final JToggleButton infoButton = new JToggleButton();

    private final BufferedMapBeanx mapBean;
    /**
     * True while this class changes its own controls; each listener returns at once while it is
     * set.
     */
    private boolean disableEvents = false;
    /**
     * Parent window for the layer dialog; null when the constructor that takes a layers listener
     * is used.
     */
    private final Window owner;
    /**
     * Built on the first click of the layers button and reused on later clicks.
     */
    private JDialog layerDialog = null;

    /**
     * This mouse listener and the action listener below both zoom to the selected extent, so a
     * mouse click on the combo box also zooms; index -1 means nothing is selected and is ignored.
     */
    private final MouseAdapter zoomExtentComboBoxMouseListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (disableEvents) return;
            if (zoomExtentComboBox.getSelectedIndex() == -1) return;
            mapBean.zoomToExtent(zoomExtentComboBox.getSelectedIndex());
        }
    };

    private final ActionListener zoomExtentComboBoxActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) return;
            if (zoomExtentComboBox.getSelectedIndex() == -1) return;
            mapBean.zoomToExtent(zoomExtentComboBox.getSelectedIndex());
        }
    };

    private final ActionListener zoomInButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) return;
            // Mode values passed to the map: 1 for zoom in, 2 for zoom out, 3 for pan.
            handleModeButtonClick((JToggleButton)e.getSource(), 1);
        }
    };

    private final ActionListener zoomOutButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) return;
            handleModeButtonClick((JToggleButton)e.getSource(), 2);
        }
    };

    private final ActionListener panButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) return;
            handleModeButtonClick((JToggleButton)e.getSource(), 3);
        }
    };

    /**
     * Makes the three mode buttons act as a group that may be empty: selecting one sets its mode
     * and clears the other two, while releasing the selected one sets mode 0. For example,
     * clicking pan while zoom in is down sets mode 3 and clears zoom in.
     */
    private void handleModeButtonClick(JToggleButton button, int mode) {
        mapBean.transferFocus();
        if (button.isSelected()) {
            mapBean.setMode(mode);
            // Raised so that clearing the other buttons cannot set off the mode listeners again.
            disableEvents = true;
            if (button != zoomInButton) zoomInButton.setSelected(false);
            if (button != zoomOutButton) zoomOutButton.setSelected(false);
            if (button != panButton) panButton.setSelected(false);
            disableEvents = false;
        } else {
            mapBean.setMode(0);
        }
    }

    private final ActionListener backButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) return;
            mapBean.transferFocus();
            mapBean.gotoPreviousProjectionBackward();
        }
    };

    private final ActionListener forwardButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) return;
            mapBean.gotoPreviousProjectionForward();
        }
    };

    private ActionListener layersActionListener = null; // when set, the layers button runs it instead of opening the layer dialog

    private final ActionListener layersButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) return;
            if (layersActionListener != null) {
                layersActionListener.actionPerformed(e);
                return;
            }
            mapBean.transferFocus();
            // A dialog that is already showing is packed and centred on its owner again before
            // being brought forward; a hidden one is shown where it was left.
            if (layerDialog != null) {
                if (layerDialog.isVisible()) {
                    layerDialog.pack();
                    WindowUtils.centerToOwner(layerDialog);
                }
                layerDialog.setVisible(true);
            } else {
                // Any owner that is not a Frame is cast to Dialog.
                if (owner instanceof Frame) {
                    layerDialog = new JDialog((Frame)owner, false);
                } else {
                    layerDialog = new JDialog((Dialog)owner, false);
                }
                Container pane = layerDialog.getContentPane();
                pane.setLayout(new BorderLayout());
                LayerPanel layerPanel = new LayerPanel(mapBean);
                pane.add(layerPanel, BorderLayout.CENTER);
                // Closing only hides the dialog, so the cached instance stays usable; dispose
                // releases it.
                layerDialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                WindowUtils.changeToToolWindow(layerDialog);
                layerDialog.pack();
                layerDialog.setTitle(BUNDLE.getString("MapBeanToolBar.Layers"));
                // Placed below the layers button, using the button's position on the screen.
                layerDialog.setLocation(layersButton.getLocationOnScreen().x, layersButton.getLocationOnScreen().y + layersButton.getHeight());
                layerDialog.setVisible(true);
            }
        }
    };

    private final ActionListener infoButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) return;
            JToggleButton button = (JToggleButton)e.getSource();
            mapBean.setOptionalToolTipsVisible(button.isSelected());
            mapBean.transferFocus();
        }
    };

    /**
     * For a map with its layer panel beside it: the layers button runs layersActionListener (for
     * example showing or hiding that panel) instead of opening a layer dialog.
     */
    public MapBeanToolBar(BufferedMapBeanx mapBean, ActionListener layersActionListener) {
        // Delegates with no owner window, since layersActionListener takes over the layers button
        // and the dialog is not built.
        this((Window) null, mapBean);
        this.layersActionListener = layersActionListener;
    }

    /**
     * Builds the controls in tool bar order; the map's zoom extents are read here, so they must
     * already be set up on the map.
     */
    public MapBeanToolBar(Window owner, BufferedMapBeanx mapBean) {
        this.owner = owner;
        this.mapBean = mapBean;

        // Initialise tool bar
        zoomExtentComboBox.setRenderer(new NoSelectionComboBoxRenderer(BUNDLE.getString("MapBeanToolBar.ZoomExtents")));
        setRollover(true);
        setBorderPainted(false);

        // Create buttons
        initButton(zoomInButton, BUNDLE.getString("MapBeanToolBar.ZoomIn"), ZOOM_IN_ICON, zoomInButtonActionListener);
        initButton(zoomOutButton, BUNDLE.getString("MapBeanToolBar.ZoomOut"), ZOOM_OUT_ICON, zoomOutButtonActionListener);
        initButton(panButton, BUNDLE.getString("MapBeanToolBar.Pan"), PAN_ICON, panButtonActionListener);
        initButton(backButton, BUNDLE.getString("MapBeanToolBar.Back"), BACK_ICON, backButtonActionListener);
        initButton(forwardButton, BUNDLE.getString("MapBeanToolBar.Forward"), FORWARD_ICON, forwardButtonActionListener);
        // The combo box is filled before it is added, so its fixed size already fits its items.
        loadZoomExtendComboBox();
        add(zoomExtentComboBox);
        zoomExtentComboBox.setToolTipText(BUNDLE.getString("MapBeanToolBar.PredefinedZoomExtents"));
        zoomExtentComboBox.addActionListener(zoomExtentComboBoxActionListener);
        zoomExtentComboBox.addMouseListener(zoomExtentComboBoxMouseListener);
        // Typing in the combo box searches its items incrementally.
        zoomExtentComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        initButton(layersButton, BUNDLE.getString("MapBeanToolBar.Layers"), LAYERS_ICON, layersButtonActionListener);
        initButton(infoButton, "tooltip", INFO_ICON, infoButtonActionListener);

        // Set initial state
        updateInfoButton();

        // Register listeners
        this.mapBean.addProjectionListener(mapProjectionListener);
    }

    /**
     * Shows the info button only when the map reports optional tool tips; public so callers can
     * refresh it after the map changes.
     */
    public void updateInfoButton() {
        infoButton.setVisible(mapBean.isOptionalToolTipAvailable());

    }

    /**
     * Public so the extents can be reloaded; the flag stops removeAllItems, addItem and
     * setSelectedIndex from zooming the map through the action listener. With 3 extents the box is
     * shown; with 0 or 1 it is hidden.
     */
    public void loadZoomExtendComboBox() {
        disableEvents = true;
        zoomExtentComboBox.removeAllItems();
        int n = mapBean.getZoomExtentCount();
        for (int i = 0; i < n; i++) {
            zoomExtentComboBox.addItem(mapBean.getZoomExtentName(i));
        }
        zoomExtentComboBox.setSelectedIndex(mapBean.getCurrentZoomExtendIndex());
        zoomExtentComboBox.setVisible(mapBean.getZoomExtentCount() > 1);
        zoomExtentComboBox.invalidate();
        disableEvents = false;
        // Pinning the minimum and maximum to the preferred size stops the tool bar from stretching
        // the box.
        zoomExtentComboBox.setMinimumSize(zoomExtentComboBox.getPreferredSize());
        zoomExtentComboBox.setMaximumSize(zoomExtentComboBox.getPreferredSize());
    }

    private final ProjectionListener mapProjectionListener = new ProjectionListener() {
        public void projectionChanged(ProjectionEvent e) {
            // On an empty box, any index above -1 is out of range for setSelectedIndex, so nothing
            // is selected.
            if (zoomExtentComboBox.getItemCount() == 0) return;
            disableEvents = true;
            zoomExtentComboBox.setSelectedIndex(mapBean.getCurrentZoomExtendIndex());
            disableEvents = false;
        }
    };

    /**
     * Unregisters from the map so the map bean no longer refers to this tool bar, and disposes the
     * layer dialog if one was built.
     */
    public void dispose() {
        mapBean.removeProjectionListener(mapProjectionListener);
        if (layerDialog != null) layerDialog.dispose();
    }

    /**
     * Sets all three size hints to BUTTON_DIMENSION so the tool bar cannot stretch the button,
     * wires the listener, tool tip and icon, then appends it, so buttons appear in the order of
     * the calls.
     */
    private void initButton(AbstractButton button, String toolTipText, Icon icon, ActionListener actionListener) {
        button.setMaximumSize(BUTTON_DIMENSION);
        button.setMinimumSize(BUTTON_DIMENSION);
        button.setPreferredSize(BUTTON_DIMENSION);
        button.addActionListener(actionListener);
        button.setToolTipText(toolTipText);
        button.setIcon(icon);
        add(button);
    }
}
