/*
 * Lets the view-model framework build the add-picture view model with a SavedStateHandle tied to
 * its owner.
 */
package viewmodel

import addpicture.AddPictureMethodViewModelFactory
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

/** Makes the add-picture view model with the saved state of its owner. */
class AssistedViewModelFactory(private val factory: AddPictureMethodViewModelFactory, owner: SavedStateRegistryOwner, defaultArgs: Bundle?) :
    AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    /**
     * Casts the factory's result to the requested class; asking for any other class throws
     * ClassCastException.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T = modelClass.cast(factory.create(handle))!!
}
