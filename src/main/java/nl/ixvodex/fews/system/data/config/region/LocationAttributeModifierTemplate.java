/*
 * Keeps two parallel lists, layout ids and (row, column) positions, which grow together in
 * addLayoutIds, so index i in both describes the same panel. getPanel, rowCount and columnCount
 * read the positions and treat -1 as an unset value. When no rows are set, panels fall back to one
 * per row in the order they were added, with rows counted from 1 and a single column.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;

import nl.ixvodex.util.CompoundKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents a template for location attribute modifier panels.
 * Holds the layout ids of the panels and their (row, column) positions.
 */
public final class LocationAttributeModifierTemplate {

    private static final Logger log = LogManager.getLogger();

    private final String id;
    private final String name;

    private final ArrayList<String> layoutIds;
    private final ArrayList<CompoundKey<Integer, Integer>> positions;

    /**
     * @return the panel index specified by row and column
     */
    public int getPanel(final int r, final int c) {
        // Set once any panel has a real position; it decides which kind of miss result is
        // returned.
        boolean definedPositions = false;

        for (int panel = 0; panel < positions.size(); ++panel) {
            final int row = getRow(panel);
            final int col = getColumn(panel);

            if (row != -1 && col != -1)
                definedPositions = true;

            if (r == row && c == col) {
                return panel;
            }
        }


        // With no positions set, rows map to panels in order, so getPanel(3, 1) returns panel 2;
        // when positions exist but none matches, -1 means no panel.
        return definedPositions ? -1 : r - 1;
    }

    /**
     * @return column of the given panel index
     */
    public int getColumn(final int panel) {
        final int value = positions.get(panel).getKey1();
        // An unset column is read as column 1, which is the one column assumed when columns are
        // not configured.
        return value == -1 ? 1 : value;
    }

    /**
     * @return row of the given panel index
     */
    public int getRow(final int panel) {
        return positions.get(panel).getKey0();
    }

    public int rowCount() {
        int maxRow = -1;

        for (final CompoundKey<Integer, Integer> i : positions) {
            final int row = i.getKey0();
            if (row > maxRow) {
                maxRow = row;
            }
        }

        // If every row is -1, each panel gets its own row, so three unpositioned panels give 3; an
        // empty template gives 0.
        return maxRow == -1 ? positions.size() : maxRow;
    }

    public int columnCount() {
        int max = -1;

        for (final CompoundKey<Integer, Integer> i : positions) {
            final int col = i.getKey1();
            if (col > max) {
                max = col;
            }
        }

        // With no columns set, or no panels at all, the grid has one column.
        return max == -1 ? 1 : max;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    LocationAttributeModifierTemplate(final String id, final String name) {
        this.id = id;
        this.name = name;
        layoutIds = new ArrayList<>();
        positions = new ArrayList<>();
    }

    /**
     * Both lists must be appended in this one method so their indices stay aligned.
     */
    void addLayoutIds(final String id, final int row, final int col) {
        this.layoutIds.add(id);

        final CompoundKey<Integer, Integer> pos = new CompoundKey<>(row, col);
        // A duplicate position is only logged and is still added, so two panels can share a cell
        // and getPanel returns the first.
        if (positions.contains(pos)) {
            log.error("panel with id:%s contains a position %d,%d (row,column) which is already defined!", id, row, col);
        }
        positions.add(pos);
    }


    @Override
    public String toString() {
        // Falls back to the id when no name was given.
        return name != null ? name : id;
    }

    public int layoutCount() {
        return layoutIds.size();
    }

    public String getLayoutId(final int pos) {
        return layoutIds.get(pos);
    }


}
