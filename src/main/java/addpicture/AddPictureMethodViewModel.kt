package addpicture

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tippingcanoe.promodescuentos.R
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import picture.PictureLauncher
import postdeal.GalleryViewModel

/** A step of the image permission flow, for the screen to carry out. */
sealed class PermissionEvent

/** Checked against the live permission: granted goes on with grantedEvent, else with deniedEvent. */
class PermissionDeniedEvent(val grantedEvent: PermissionEvent, val deniedEvent: PermissionEvent) : PermissionEvent()

class AddPictureEvent(val imageSource: PictureLauncher.ImageSource, val options: PictureLauncher.Options) : PermissionEvent()

/** The permission is missing: explain it, or ask for it. */
object PermissionRationaleEvent : PermissionEvent()

class PermissionRequestEvent(val permission: String) : PermissionEvent()

object PermissionEventIgnored : PermissionEvent()

data class ActivityResultEvent(val activity: Activity, val requestCode: Int, val resultCode: Int, val data: Intent?)

/** Makes the view model with its saved state. */
class AddPictureMethodViewModelFactory @Inject constructor() {
    fun create(handle: SavedStateHandle) = AddPictureMethodViewModel(handle)
}

/** Adding a picture: the image permission of the API level, the gallery pick, and the picked image handed to the gallery. */
class AddPictureMethodViewModel(private val handle: SavedStateHandle) : ViewModel() {
    /**
     * The buffer keeps events sent while no screen collects them. With receiveAsFlow, each event
     * goes to one collector, once.
     */
    private val eventChannel = Channel<PermissionEvent>(Channel.BUFFERED)
    val permissionEvents = eventChannel.receiveAsFlow()
    private val commandChannel = Channel<(FragmentActivity) -> Unit>(Channel.BUFFERED)
    val commands = commandChannel.receiveAsFlow()
    /**
     * These are the callbacks of the latest showAddPictureMethods; they do nothing until it is
     * called.
     */
    private var addPicture: () -> Unit = {}
    private var dealUrlFound: () -> Unit = {}

    fun showAddPictureMethods(addPicture: () -> Unit, dealUrlFound: () -> Unit) {
        this.addPicture = addPicture
        this.dealUrlFound = dealUrlFound
        // If the permission is granted, the gallery pick starts at once; if not, the screen is
        // asked about a rationale first.
        eventChannel.trySend(PermissionDeniedEvent(AddPictureEvent(PictureLauncher.ImageSource.GALLERY, PictureLauncher.Options()), PermissionRationaleEvent))
    }

    fun onPermissionRationaleNeeded(permission: String) {
        // The rationale toast and the permission request go out together; the request does not
        // wait for the user to read the toast.
        commandChannel.trySend { Toast.makeText(it, R.string.post_deal_image_permission_rationale, Toast.LENGTH_LONG).show() }
        eventChannel.trySend(PermissionRequestEvent(permission))
    }

    fun handleActivityResult(event: ActivityResultEvent) {
        val uri = event.data?.data
        // Only a successful gallery pick that carries a uri goes on; other request codes, cancels
        // and empty results are ignored.
        if (event.requestCode != PictureLauncher.REQUEST_CODE_PICK || event.resultCode != Activity.RESULT_OK || uri == null) return
        // This runs once a screen collects commands and uses that screen's activity, so the
        // GalleryViewModel is the activity-scoped one.
        commandChannel.trySend { activity ->
            ViewModelProvider(activity)[GalleryViewModel::class.java].upload(uri)
            // A scheme starting with "http" counts as a deal link; any other scheme, such as
            // content, counts as a picture.
            if (uri.scheme?.startsWith("http") == true) dealUrlFound() else addPicture()
        }
    }
}
