package ly.img.android.pesdk.backend.model.state.manager

/**
 * Base of every state model: it knows the state handler it belongs to and dispatches its events
 * there.
 */
abstract class StateObservable {
    /** The handler this model is bound to; null before binding. */
    var settingsHandler: StateHandler? = null
        internal set

    fun dispatchEvent(event: String) {
        // With no handler bound, the event is dropped, not queued.
        settingsHandler?.dispatch(event)
    }
}
