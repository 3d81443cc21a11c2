/*
 * Empty class with no members, so it adds no editing behaviour.
 */
package nl.ixvodex.util.swing;

public class CheckBoxTreeCellEditor {
}
