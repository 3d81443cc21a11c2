/*
 * Picks a Swing table model for a table object; other types, including null, give null.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.castoreditor;

import javax.swing.table.TableModel;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;

public class CastorTableModelFactory {
    public static TableModel createTableModel(Object castorObject) {
        if (castorObject instanceof GlobalTableComplexType)
            return new GlobalTableComplexTypeTableModel(castorObject);

        return null;
    }
}
