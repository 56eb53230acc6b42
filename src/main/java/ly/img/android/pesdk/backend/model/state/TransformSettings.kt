package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.StateObservable

/**
 * The state model of the image's transformation.
 */
class TransformSettings : StateObservable()
