/*
 * Maps focus-setting event names to handlers that mark a RoxFocusOperation dirty, exposing them
 * through EventAccessorInterface. All four names get the same handler in the synchrony table,
 * while the main-thread and worker-thread tables stay empty. The init handler asks the caller
 * whether it has an init call for any of those four names and flags the operation dirty once if
 * so.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;

@SuppressWarnings({
    "all",
    "deprecated",
    "RedundantSuppression"
})
public class $RoxFocusOperation_EventAccessor implements EventAccessorInterface {
  // Static, so every accessor instance shares these tables; they are filled once in the static
  // block, keyed and sorted by event name.
  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
  private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
  private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
  private static Call initCall;
  static {
    // Each handler casts rawObject to RoxFocusOperation, so any other type throws
    // ClassCastException; caller and isMainThread are unused here.
    synchronyCalls.put("FocusSettings.GRADIENT_RADIUS", (caller, rawObject, isMainThread) -> {
      RoxFocusOperation object = (RoxFocusOperation) rawObject;
      object.flagAsDirty();
    });
    synchronyCalls.put("FocusSettings.INTENSITY", (caller, rawObject, isMainThread) -> {
      RoxFocusOperation object = (RoxFocusOperation) rawObject;
      object.flagAsDirty();
    });
    synchronyCalls.put("FocusSettings.MODE", (caller, rawObject, isMainThread) -> {
      RoxFocusOperation object = (RoxFocusOperation) rawObject;
      object.flagAsDirty();
    });
    synchronyCalls.put("FocusSettings.POSITION", (caller, rawObject, isMainThread) -> {
      RoxFocusOperation object = (RoxFocusOperation) rawObject;
      object.flagAsDirty();
    });
    initCall = (caller, rawObject, isMainThread) -> {
      RoxFocusOperation object = (RoxFocusOperation) rawObject;
      // The || short-circuits: if GRADIENT_RADIUS matches, the other three names are not queried,
      // and flagAsDirty still runs only once.
      if (caller.hasInitCall("FocusSettings.GRADIENT_RADIUS")
          || caller.hasInitCall("FocusSettings.INTENSITY")
          || caller.hasInitCall("FocusSettings.POSITION")
          || caller.hasInitCall("FocusSettings.MODE")) {
        object.flagAsDirty();
      }
    };
  }

  @NonNull
  public Map<String, Call> getSynchronyCalls() {
    // Returns the shared static map itself rather than a copy, so a change made through it affects
    // every instance.
    return synchronyCalls;
  }

  @NonNull
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  public Call getInitCall() {
    return initCall;
  }
}
