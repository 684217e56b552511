/*
 * Keeps a duplicate-free list of listeners and forwards each event to them in registration order.
 * Registration is synchronized so the contains-then-add check is atomic, while dispatch runs
 * without a lock.
 */
package com.talvodex.platform.commons.events;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractValueChangeEventMulticaster<V, L extends ValueChangeListener<V>>
        implements ValueChangeEventMulticaster<V, L> {

    protected List<L> listeners = new CopyOnWriteArrayList<L>();

    @Override
    public synchronized void registerListener(L listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public List<L> getListeners() {
        return Collections.unmodifiableList(listeners);
    }

    @Override
    public void onValueChange(ValueChangeEvent<V> valueChangeEvent) {
        // The copy-on-write list iterates a snapshot, so listeners added during dispatch miss this
        // event.
        for (L listener : getListeners()) {
            listener.onValueChange(valueChangeEvent);
        }
    }

}
