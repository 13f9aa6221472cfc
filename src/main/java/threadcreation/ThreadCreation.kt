package threadcreation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.tippingcanoe.promodescuentos.R

/** What the thread-type chooser is asked for: a new thread. */
enum class ThreadCreationRequest { NEW_THREAD }

/** Starts the chooser; its result is the chosen type's bundle, or null when nothing was chosen. */
class ThreadCreationContract : ActivityResultContract<Pair<ThreadCreationRequest, Bundle?>, Bundle?>() {
    /**
     * Only the bundle goes into the intent; the request value itself is not sent. A null bundle
     * gives empty extras.
     */
    override fun createIntent(context: Context, input: Pair<ThreadCreationRequest, Bundle?>) =
        Intent(context, ThreadCreationBottomSheet::class.java).putExtras(input.second ?: Bundle())

    /**
     * Back or cancel gives RESULT_CANCELED, so null. An OK result without extras is null as well.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) = if (resultCode == Activity.RESULT_OK) intent?.extras else null
}

/**
 * The thread-type chooser, shown as a sheet: a deal (1), a deal from a link (2) or the full deal form
 * (3), returned under "com.pelnono.presentation.extras:selected_thread_type_id".
 */
class ThreadCreationBottomSheet : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thread_creation)
        // Each button maps to its type id; a click returns that id and closes the sheet.
        mapOf(R.id.thread_creation_deal to 1L, R.id.thread_creation_link to 2L, R.id.thread_creation_form to 3L).forEach { (id, type) ->
            findViewById<Button>(id).setOnClickListener {
                // Callers read the type under this exact key, as a long.
                setResult(Activity.RESULT_OK, Intent().putExtras(bundleOf("com.pelnono.presentation.extras:selected_thread_type_id" to type)))
                finish()
            }
        }
    }
}
