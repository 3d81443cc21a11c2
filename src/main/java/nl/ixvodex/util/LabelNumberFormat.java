package nl.ixvodex.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Number format for axis ticks with configured labels: a value that equals one of the tick
 * values is shown as its label; any other value is shown as a plain number. Parsing accepts the
 * labels as well as plain numbers.
 */
public class LabelNumberFormat extends NumberFormat {
    private final double[] values;
    private final String[] labels;
    private final NumberFormat numberFormat = new DecimalFormat("0.###");

    public LabelNumberFormat(double[] values, String[] labels) {
        if (values == null || labels == null) throw new IllegalArgumentException("values or labels null");
        if (values.length != labels.length) throw new IllegalArgumentException("values.length != labels.length");
        this.values = values;
        this.labels = labels;
    }

    private int indexOf(double number) {
        for (int i = 0; i < values.length; i++) {
            double value = values[i];
            if (value == number || Math.abs(value - number) <= 1e-9 * Math.max(Math.abs(value), Math.abs(number))) return i;
        }
        return -1;
    }

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        int index = indexOf(number);
        if (index != -1 && labels[index] != null) return toAppendTo.append(labels[index]);
        return numberFormat.format(number, toAppendTo, pos);
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        return format((double) number, toAppendTo, pos);
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        int start = parsePosition.getIndex();
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            if (label != null && !label.isEmpty() && source.startsWith(label, start)) {
                parsePosition.setIndex(start + label.length());
                return values[i];
            }
        }
        return numberFormat.parse(source, parsePosition);
    }
}
