package nl.ixvodex.util.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Consumer;

/**
 * Focus listener that hands each focus gained event to the consumer.
 */
public class FocusGainedAdapter extends FocusAdapter {
    private final Consumer<? super FocusEvent> consumer;

    public FocusGainedAdapter(Consumer<? super FocusEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void focusGained(FocusEvent e) {
        consumer.accept(e);
    }
}
