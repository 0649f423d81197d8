/*
 * Lets an object be closed explicitly or automatically when an observed lifecycle reaches
 * ON_DESTROY.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;

import oa.j_2;

public interface LifecycleCloseable extends Closeable, LifecycleObserver, j_2 {
    @Override
    @OnLifecycleEvent(value = Event.ON_DESTROY)
    public void close();
}
