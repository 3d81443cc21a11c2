package nl.ixvodex.util.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

/**
 * Key listener that hands each key typed event to the consumer.
 */
public class KeyTypedAdapter extends KeyAdapter {
    private final Consumer<? super KeyEvent> consumer;

    public KeyTypedAdapter(Consumer<? super KeyEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        consumer.accept(e);
    }
}
