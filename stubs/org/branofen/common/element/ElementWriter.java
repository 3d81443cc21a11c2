// Stand-in for MyDoggy (branofen common): writes one layout section to a writer.
package org.branofen.common.element;

import org.branofen.common.context.Context;

public interface ElementWriter<W> {
    void write(W writer, Context context);
}
