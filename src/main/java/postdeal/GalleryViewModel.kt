package postdeal

import android.app.Application
import android.net.Uri
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pelnono.presentation.threadsubmission.model.ThreadGalleryImage
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import sync.ApiTask

/** The gallery page's title (none: the default) and whether its up button shows. */
data class GalleryState(val title: CharSequence?, val homeButtonUpEnabled: Boolean)

/** The images of the deal being posted, shared by the forms and the gallery manager; an image goes up when added. */
class GalleryViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    val images = MutableStateFlow<List<ThreadGalleryImage>>(emptyList())
    /**
     * There is no replay, so a state emitted while nothing collects is lost. The buffer of 1 lets
     * tryEmit succeed without suspending.
     */
    private val shown = MutableSharedFlow<GalleryState>(extraBufferCapacity = 1)
    /** Emits only while the manager page shows, so that the form keeps its own title. */
    val state: Flow<GalleryState> = shown
    /**
     * CONFLATED keeps only the latest press until it is collected, so several quick presses pop
     * the page once.
     */
    private val upChannel = Channel<Unit>(Channel.CONFLATED)
    val upPresses = upChannel.receiveAsFlow()

    fun onShown() {
        shown.tryEmit(GalleryState(null, true))
    }

    fun onUpPressed() {
        upChannel.trySend(Unit)
    }

    fun reset() {
        images.value = emptyList()
    }

    /** Images already online (a pre-filled deal's). */
    fun addUrls(urls: List<String>) {
        // For an online image the name is the URL's last path segment, or the whole URL when it
        // has none.
        images.value = images.value + urls.map { ThreadGalleryImage(1, 0, 0, null, it, it, "url", null, Uri.parse(it).lastPathSegment ?: it) }
    }

    fun remove(image: ThreadGalleryImage) {
        // Removes only the first entry equal to the image.
        images.value = images.value - image
    }

    /** Uploads the picked image; once up, it is one of the deal's images. */
    fun upload(uri: Uri) {
        val app = getApplication<Application>()
        // The upload runs in viewModelScope, so it outlives a configuration change and stops when
        // the view model is cleared.
        viewModelScope.launch {
            val name = uri.lastPathSegment ?: "image"
            val task = withContext(Dispatchers.IO) {
                // A uri with no input stream throws here.
                val bytes = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                // NO_WRAP keeps the base64 on one line inside the JSON string.
                ApiTask(app, "POST", "images", JSONObject().put("name", name).put("data", Base64.encodeToString(bytes, Base64.NO_WRAP))).also { it.execute() }
            }
            // If the result has no image object, nothing is added.
            val image = task.result?.optJSONObject("image") ?: return@launch
            images.value = images.value + ThreadGalleryImage(image.optInt("version"), image.optInt("height"), image.optInt("width"), null,
                image.getString("id"), image.getString("url"), image.getString("slot_id"), uri.toString(), name)
        }
    }
}
