/*
 * Builds a popup menu with one entry for each modifier editor type that can be created, and passes
 * the chosen type, with the selected config file or parameters, to a ModifiersPanel. init must run
 * first: it stores three lookup maps, rebuilds the items and records whether any entry was added.
 * Each item carries an action command made of the type name, the separator and an index. The
 * shared action listener splits that command and resolves the index against the same map that
 * decided the item's shape, checking the maps in the same order as init.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;

public class ModifierCreationContextMenu extends JPopupMenuPlus {

    /**
     * Joins the type name and the index in each action command, so the third parameter of a
     * submenu carries its type name followed by #2.
     */
    private static final char SEPARATOR = '#';

    /**
     * Receives the created modifiers; menu actions are ignored until setListener is called.
     */
    private ModifiersPanel listener = null;

    /**
     * Becomes true once init adds at least one item, and clear resets it.
     */
    private boolean applicableModifier = false;

    private Parameters allParameters = null;

    /**
     * The maps are stored as references, not copies, so the action listener resolves indices
     * against their contents at the time an item is chosen.
     */
    private Map<String, List<ConfigFile>> moduleParameterMap;

    private Map<String, Parameters> editorParametersMap;

    public void setListener(ModifiersPanel listener) {
        if(listener==null) throw new IllegalArgumentException("listener == null");
        this.listener = listener;
    }


    /**
     * Rebuilds the menu from scratch; a null argument throws before any field or item changes.
     */
    public void init(Parameters allParameters, Map<String, List<ConfigFile>> moduleParameterMap, Map<String, Parameters> editorParametersMap) {
        if (moduleParameterMap == null)
            throw new IllegalArgumentException("moduleParameterMap == null");

        if (allParameters == null)
            throw new IllegalArgumentException("parameters == null");

        if (editorParametersMap == null)
            throw new IllegalArgumentException("setMap == null");

        this.allParameters = allParameters;
        this.moduleParameterMap  = moduleParameterMap;
        this.editorParametersMap = editorParametersMap;

        // clear menu
        clear();

        // initialize JMenuItems to enable or disable create parameterModifier
        setTextPrefixedWithNumber(false);

        ModifierEditorType[] modTypes = ModifierEditorType.ALL;

        // For each type the first matching case wins: module parameter files give one item;
        // otherwise non-empty editor parameters give a submenu or one item; otherwise, for a type
        // not created in a template, a non-empty allParameters list gives a submenu; otherwise
        // nothing is added.
        for (int i = 0, n = modTypes.length; i < n; i++) {

            ModifierEditorType modType = modTypes[i];

            // chose between moduleParameterFiles or allParameters
            List<ConfigFile> moduleParameterFiles = moduleParameterMap.get(modType.getName());

            // modifiers on module parameter files
            if (moduleParameterFiles != null) {
                // Index 0 makes the listener pass the first config file listed for this type.
                addMenuItem(modType, "0", true);
                applicableModifier = true;
            }

            // modifiers with editor specific parameters
            else {
              Parameters parameters = editorParametersMap.get(modType.getName());
              if (parameters != null && parameters.size() > 0) {
                    // Several parameters on a type that takes only one need a choice, so three
                    // parameters give a submenu with indices 0, 1 and 2. A single parameter, or a
                    // type that takes several, gets one item with index 0, meaning either that
                    // parameter or the whole set.
                    if (parameters.size() > 1 && ! modType.hasMultipleParameters()) {

                        //add SubMenu to select modifier type
                        addMenu(modType, parameters);
                        applicableModifier = true;
                    }
                    else {
                        // add JMenuItem to select modifier type and parameters
                        addMenuItem(modType, "0", true);
                        applicableModifier = true;
                    }

                // for timeseries modifiers
              } else if (!modType.isCreateInTemplate() && allParameters.size() > 0) {
                //add SubMenu to select modifier type
                addMenu(modType, allParameters);
                applicableModifier = true;
              }
            }
        }
    }


    /**
     * init calls this too, so entries never pile up across rebuilds.
     */
    public void clear() {
        applicableModifier = false;
        removeAll();
    }


    public boolean isApplicableModifier() {
        return applicableModifier;
    }


    private ActionListener actionListener = new ActionListener() {
        final NumberFormat intFromatter = NumberFormat.getIntegerInstance();
        public void actionPerformed(ActionEvent e) {
            // Clicks are dropped until setListener has been called.
            if (listener == null)return;
            JMenuItem menuItem = (JMenuItem)e.getSource();
            String actionCommand = menuItem.getActionCommand();
            String modifierType = TextUtils.leftFrom(actionCommand, SEPARATOR);
            String strIndx = TextUtils.rightFrom(actionCommand, SEPARATOR);

            // Stays at -1 when the index text cannot be parsed as an integer.
            int indexChosenElement = -1;
            try {
                Number number = intFromatter.parse(strIndx);
                indexChosenElement = number.intValue();

            }
            catch (ParseException e1) {
                // do nothing indexChosenElement remains -1
            }

            // get modifier type
            ModifierEditorType type = ModifierEditorType.getByName(modifierType);
            assert type != null;

            // Handle 'Edit Parameter' modifier type
            List<ConfigFile> configFiles = moduleParameterMap.get(type.getName());
            // These checks follow the same order as init, so the index is resolved against the
            // collection that built the item.
            if (configFiles != null) {
                listener.createNewParameterModifier(type, configFiles.get(indexChosenElement));
                return;
            }

            // Handle segment/region modifiers
            Parameters parameters = editorParametersMap.get(type.getName());
            if (parameters != null && parameters.size() > 0) {
               // A single-parameter type receives the chosen element; a multiple-parameter type
               // receives the whole set and the index is not used.
               if (!type.hasMultipleParameters())
                    listener.createNewModifier(type, parameters.get(indexChosenElement));
               else
                    // modifier on multiple parameters
                    listener.createNewModifier(type, parameters);
               return;
            }

            // Handle TimeSeriesModifiers
            Parameter param = allParameters.get(indexChosenElement);
            listener.createNewModifier(type, param);
        }
    };


    /**
     * Adds one submenu item per parameter, labelled with the parameter id and carrying its
     * position as the index.
     */
    private void addMenu(ModifierEditorType modType , Parameters params) {
        String type = modType.getName();
        JMenu menu = new JMenu(modType.getDescription());
        for (int i = 0, n = params.size(); i<n; i++) {
            Parameter res = params.get(i);
            JMenuItem subMenuItem = new JMenuItem(res.getId());
            subMenuItem.setActionCommand(type + SEPARATOR +  String.valueOf(i));
            subMenuItem.addActionListener(actionListener);
            menu.add(subMenuItem);
        }
        add(menu);
    }


    /**
     * Both callers pass index 0 and enabled true.
     */
    private void addMenuItem(ModifierEditorType modType , String identification, boolean enable) {
        JMenuItem menuItem = new JMenuItem(modType.getDescription());
        menuItem.setEnabled(enable);
        menuItem.setActionCommand(modType.getName() + SEPARATOR + identification);
        menuItem.addActionListener(actionListener);
        add(menuItem);
    }
}
