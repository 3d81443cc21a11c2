// Stand-in for MyDoggy (branofen common): reads one layout element; returns true when the element was fully handled.
package org.branofen.common.element;

import org.branofen.common.context.Context;

public interface ElementParser<E> {
    boolean parse(E element, Context context);
}
