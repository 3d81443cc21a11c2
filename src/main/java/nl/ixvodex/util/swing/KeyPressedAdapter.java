package nl.ixvodex.util.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

/**
 * Key listener that hands each key pressed event to the consumer.
 */
public class KeyPressedAdapter extends KeyAdapter {
    private final Consumer<? super KeyEvent> consumer;

    public KeyPressedAdapter(Consumer<? super KeyEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        consumer.accept(e);
    }
}
