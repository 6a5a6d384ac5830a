/*
 * Contract for a component that holds a selection set, accepts sources and a layer, and exposes
 * start/stop, pause/resume, refresh, reset and release calls.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public interface SelectionHost {
    void reset();

    void start();

    void stop();

    void setSelection(Set selection);

    void setOrderedSelection(LinkedHashSet selection);

    void clearSelection();

    void addSource(SelectionSource source);

    void setLayer(SelectionLayer layer);

    void pause();

    void resume();

    Set getSelection();

    void refresh();

    void release();
}
