/*
 * Routes editor events to a FocusUILayer by mapping each event name to a callback. The callbacks
 * sit in static maps grouped by dispatch kind, and an init call replays the current state once.
 * All maps are filled once in the static initializer, so every instance of this accessor shares
 * them. Transformation events go to the synchronous group, while the four focus setting events go
 * to the main-thread group.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $FocusUILayer_EventAccessor implements EventAccessorInterface {

    private static final TreeMap<String, EventAccessorInterface.Call> synchronyCalls = new TreeMap<String, EventAccessorInterface.Call>();

    /**
     * Holds all four focus setting events; radius and position share one handler.
     */
    private static final TreeMap<String, EventAccessorInterface.Call> mainThreadCalls = new TreeMap<String, EventAccessorInterface.Call>();

    /**
     * Nothing is ever put here, so getWorkerThreadCalls returns an empty map.
     */
    private static final TreeMap<String, EventAccessorInterface.Call> workerThreadCalls = new TreeMap<String, EventAccessorInterface.Call>();

    private static EventAccessorInterface.Call initCall;

    static {
            // The handler receives the current EditorShowState, looked up from the emitter on each
            // call.
            synchronyCalls.put("EditorShowState.TRANSFORMATION", (emitter, object, isUIThread) -> {
                final FocusUILayer $object = (FocusUILayer) object;
                $object.onTransformationUpdated(emitter.getStateModel(EditorShowState.class));
        });
            mainThreadCalls.put("FocusSettings.GRADIENT_RADIUS", (emitter, object, isUIThread) -> {
                final FocusUILayer $object = (FocusUILayer) object;
                $object.onFocusAdjust();
        });
            mainThreadCalls.put("FocusSettings.INTENSITY", (emitter, object, isUIThread) -> {
                final FocusUILayer $object = (FocusUILayer) object;
                $object.onFocusIntensityChanged();
        });
            mainThreadCalls.put("FocusSettings.MODE", (emitter, object, isUIThread) -> {
                final FocusUILayer $object = (FocusUILayer) object;
                $object.onFocusModeChanged();
        });
            mainThreadCalls.put("FocusSettings.POSITION", (emitter, object, isUIThread) -> {
                final FocusUILayer $object = (FocusUILayer) object;
                $object.onFocusAdjust();
        });
            // Calls each handler whose event the emitter reports as having an init call. The
            // transformation handler runs directly on the calling thread, while the focus handlers
            // are posted through ThreadUtils.runOnMainThread, matching the map each one sits in.
            initCall = (emitter, object, isUIThread) -> {
        final FocusUILayer $object = (FocusUILayer) object;
            if (emitter.hasInitCall("EditorShowState.TRANSFORMATION")) {
                $object.onTransformationUpdated(emitter.getStateModel(EditorShowState.class));
            }
            if (emitter.hasInitCall("FocusSettings.MODE")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        $object.onFocusModeChanged();
                    }
                });
            }
            // Radius and position map to the same handler, so the OR makes onFocusAdjust run once
            // even when both events are flagged.
            if (emitter.hasInitCall("FocusSettings.GRADIENT_RADIUS") || emitter.hasInitCall("FocusSettings.POSITION")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        $object.onFocusAdjust();
                    }
                });
            }
            if (emitter.hasInitCall("FocusSettings.INTENSITY")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        $object.onFocusIntensityChanged();
                    }
                });
            }
    };
    }

    @NonNull
    @Override
    public Map<String, EventAccessorInterface.Call> getSynchronyCalls() {
        // Returns the shared static map itself, so a change made through any instance is seen by
        // all.
        return $FocusUILayer_EventAccessor.synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, EventAccessorInterface.Call> getMainThreadCalls() {
        return $FocusUILayer_EventAccessor.mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, EventAccessorInterface.Call> getWorkerThreadCalls() {
        return $FocusUILayer_EventAccessor.workerThreadCalls;
    }

    @NonNull
    @Override
    public EventAccessorInterface.Call getInitCall() {
        return $FocusUILayer_EventAccessor.initCall;
    }

}
