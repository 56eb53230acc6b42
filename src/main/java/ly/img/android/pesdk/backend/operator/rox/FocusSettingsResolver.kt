/*
 * Lets callers obtain the FocusSettings model as a StateObservable through a plain function call,
 * asking the holder's current state handler for it on each invocation.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.ui.activity.StateHandlerAware

/**
 * Observable resolver for [FocusSettings]
 */
class FocusSettingsResolver(private val stateHandlerAware: StateHandlerAware)
    : (() -> StateObservable) {

    override fun invoke(): StateObservable {
        return stateHandlerAware.stateHandler.getStateModel(FocusSettings::class.java)
    }
}
