package ly.img.android.pesdk.backend.model;

import androidx.annotation.NonNull;

import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The calls that deliver state events to one class of listener, keyed by event name.
 */
public interface EventAccessorInterface {

    /**
     * Delivers an event to one listener object.
     */
    interface Call {
        /**
         * Delivers the event to [object], the listener, from the state handler [emitter].
         */
        void invoke(StateHandler emitter, Object object, boolean isMainThread);
    }

    /** Run at once on the thread that dispatches the event. */
    @NonNull
    Map<String, Call> getSynchronyCalls();

    /** Posted to the main thread. */
    @NonNull
    Map<String, Call> getMainThreadCalls();

    /**
     * Run off the main thread, on a worker thread.
     */
    @NonNull
    Map<String, Call> getWorkerThreadCalls();

    /** Run once when a listener is registered, to replay the events dispatched before. */
    @NonNull
    Call getInitCall();
}
