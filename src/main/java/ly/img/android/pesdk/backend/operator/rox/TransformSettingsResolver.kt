/*
 * Lets callers obtain the TransformSettings model as a StateObservable through a plain function
 * call, asking the holder's current state handler for it on each invocation.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.ui.activity.StateHandlerAware

/**
 * Observable resolver for [TransformSettings]
 */
class TransformSettingsResolver(private val stateHandlerAware: StateHandlerAware)
    : (() -> StateObservable) {

    override fun invoke(): StateObservable {
        return stateHandlerAware.stateHandler.getStateModel(TransformSettings::class.java)
    }
}
