// Stand-in for qarks diff (com.qarks.util.files.diff.ui): two files side by side, lines that differ highlighted.
package com.qarks.util.files.diff.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.qarks.util.files.diff.FileLine;

/**
 * Reads both files in the given charset and fills two lists of rows, one per side, that scroll
 * together. When the product of the two line counts is at most MAX_ALIGN_CELLS, align builds a
 * longest-common-subsequence table and walks it, so equal lines share a row and an unmatched line
 * faces a blank. Otherwise line i is simply set against line i. Differing rows are tinted on both
 * sides, and an unreadable file shows one line with the error.
 */
public class DiffPanel extends JPanel {
    private static final Color CHANGED = new Color(255, 220, 220);
    private static final Color ADDED = new Color(220, 255, 220);
    /** Above this many line pairs the files are compared line by line instead of aligned. */
    private static final long MAX_ALIGN_CELLS = 4_000_000L;

    private final Charset charset;
    private final JList<Row> leftList = new JList<Row>();
    private final JList<Row> rightList = new JList<Row>();

    public DiffPanel(String encoding) {
        super(new BorderLayout());
        charset = Charset.forName(encoding);
        JPanel sides = new JPanel(new GridLayout(1, 2));
        sides.add(new JScrollPane(leftList));
        sides.add(new JScrollPane(rightList));
        add(sides, BorderLayout.CENTER);
        leftList.setCellRenderer(new RowRenderer(CHANGED));
        rightList.setCellRenderer(new RowRenderer(ADDED));
        // Both sides scroll together.
        ((JScrollPane) sides.getComponent(1)).getVerticalScrollBar().setModel(((JScrollPane) sides.getComponent(0)).getVerticalScrollBar().getModel());
    }

    public void launchDiff(File left, File right) {
        List<FileLine> a = read(left);
        List<FileLine> b = read(right);
        List<Row> leftRows = new ArrayList<Row>();
        List<Row> rightRows = new ArrayList<Row>();
        if ((long) a.size() * b.size() <= MAX_ALIGN_CELLS) {
            align(a, b, leftRows, rightRows);
        } else {
            for (int i = 0; i < Math.max(a.size(), b.size()); i++) {
                FileLine l = i < a.size() ? a.get(i) : null;
                FileLine r = i < b.size() ? b.get(i) : null;
                boolean same = l != null && r != null && l.matches(r);
                leftRows.add(new Row(l == null ? "" : l.getText(), !same));
                rightRows.add(new Row(r == null ? "" : r.getText(), !same));
            }
        }
        leftList.setListData(leftRows.toArray(new Row[0]));
        rightList.setListData(rightRows.toArray(new Row[0]));
    }

    /** Longest common subsequence of lines; unmatched lines face a blank line on the other side. */
    private static void align(List<FileLine> a, List<FileLine> b, List<Row> leftRows, List<Row> rightRows) {
        int n = a.size(), m = b.size();
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--)
            for (int j = m - 1; j >= 0; j--)
                lcs[i][j] = a.get(i).matches(b.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
        int i = 0, j = 0;
        while (i < n || j < m) {
            if (i < n && j < m && a.get(i).matches(b.get(j))) {
                leftRows.add(new Row(a.get(i++).getText(), false));
                rightRows.add(new Row(b.get(j++).getText(), false));
            } else if (j < m && (i == n || lcs[i][j + 1] >= lcs[i + 1][j])) {
                leftRows.add(new Row("", true));
                rightRows.add(new Row(b.get(j++).getText(), true));
            } else {
                leftRows.add(new Row(a.get(i++).getText(), true));
                rightRows.add(new Row("", true));
            }
        }
    }

    private List<FileLine> read(File file) {
        List<FileLine> lines = new ArrayList<FileLine>();
        if (file == null) return lines;
        try {
            for (String line : Files.readAllLines(file.toPath(), charset)) lines.add(new FileLine(line));
        } catch (IOException e) {
            lines.add(new FileLine("Can not read " + file + ": " + e.getMessage()));
        }
        return lines;
    }

    private static final class Row {
        final String text;
        final boolean different;

        Row(String text, boolean different) {
            this.text = text;
            this.different = different;
        }
    }

    private static final class RowRenderer extends DefaultListCellRenderer {
        private final Color differentColor;

        RowRenderer(Color differentColor) {
            this.differentColor = differentColor;
        }

        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
            Row row = (Row) value;
            JLabel label = (JLabel) super.getListCellRendererComponent(list, row.text.isEmpty() ? " " : row.text, index, selected, focus);
            label.setFont(new Font(Font.MONOSPACED, Font.PLAIN, label.getFont().getSize()));
            if (!selected && row.different) label.setBackground(differentColor);
            return label;
        }
    }
}
