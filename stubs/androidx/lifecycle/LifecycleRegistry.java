// Stand-in for androidx.lifecycle's LifecycleRegistry (lifecycle-runtime is not on Maven Central;
// lifecycle-common is): holds an owner's state and moves every observer through the events between
// its state and the new one, one step at a time.
package androidx.lifecycle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
  private final WeakReference<LifecycleOwner> owner;
  private final Map<LifecycleObserver, ObserverState> observers = new LinkedHashMap<>();
  private State state = State.INITIALIZED;

  public LifecycleRegistry(LifecycleOwner owner) {
    this.owner = new WeakReference<>(owner);
  }

  @Override
  public synchronized void addObserver(LifecycleObserver observer) {
    if (observers.containsKey(observer)) {
      return;
    }
    ObserverState observerState =
        new ObserverState(Lifecycling.lifecycleEventObserver(observer),
            state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
    observers.put(observer, observerState);
    observerState.moveTo(state);
  }

  @Override
  public synchronized void removeObserver(LifecycleObserver observer) {
    observers.remove(observer);
  }

  @Override
  public synchronized State getCurrentState() {
    return state;
  }

  public synchronized void setCurrentState(State newState) {
    state = newState;
    // Observers move in insertion order both up and down, whereas real androidx moves them down
    // newest first.
    for (ObserverState observerState : new ArrayList<>(observers.values())) {
      observerState.moveTo(newState);
    }
  }

  private final class ObserverState {
    private final LifecycleEventObserver observer;
    private State state;

    ObserverState(LifecycleEventObserver observer, State state) {
      this.observer = observer;
      this.state = state;
    }

    void moveTo(State target) {
      while (state != target) {
        Event event =
            state.compareTo(target) < 0 ? Event.upFrom(state) : Event.downFrom(state);
        if (event == null) {
          return;
        }
        state = event.getTargetState();
        // A collected owner only silences events here; real androidx throws IllegalStateException
        // when it syncs with its owner gone.
        LifecycleOwner lifecycleOwner = owner.get();
        if (lifecycleOwner != null) {
          observer.onStateChanged(lifecycleOwner, event);
        }
      }
    }
  }
}
