package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Something that belongs to a state handler.
 */
interface StateHandlerAware {
    /**
     * The handler whose state models and events this object uses.
     */
    val stateHandler: StateHandler
}
