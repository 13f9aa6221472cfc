/*
 * Hosts the screen for posting or editing a deal or voucher thread. It reads the thread id, type
 * id and pre-filled fields from the intent and adds a PostDealThreadFragment to R.id.content on
 * first creation. After recreation it finds that fragment again by tag. The title comes from
 * updateTitle and from the thread and gallery view model states, and the latest of these wins.
 * Adding a picture starts in pickImage. AddPictureMethodViewModel answers with permission events,
 * which handlePermissionEvent turns into permission requests, a rationale or the picture launcher,
 * and a granted permission calls pickImage again.
 */
package com.pelnono.apps.android.app.activity

import addpicture.ActivityResultEvent
import addpicture.AddPictureEvent
import addpicture.AddPictureMethodViewModel
import addpicture.AddPictureMethodViewModelFactory
import addpicture.PermissionDeniedEvent
import addpicture.PermissionEvent
import addpicture.PermissionEventIgnored
import addpicture.PermissionRationaleEvent
import addpicture.PermissionRequestEvent
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import appinfo.AppInstanceInfoCache
import base.BaseActivity
import com.pelnono.apps.android.app.fragment.PostDealThreadFragment
import com.pelnono.presentation.model.ThreadSubmissionUserPreFilledFields
import com.tippingcanoe.promodescuentos.R
import an.GlobalCommandHandler
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import injection.Injector
import javax.inject.Inject
import picture.PictureLauncher
import postdeal.GalleryImageManagerFragment
import postdeal.GalleryViewModel
import postdeal.ThreadViewModel
import util.IntentExtras
import viewmodel.AssistedViewModelFactory

class PostDealThreadActivity : BaseActivity(), HasAndroidInjector {
    /**
     * Both view models are created lazily, so viewModelFactory is read only on first access, which
     * happens after Injector.inject has filled it.
     */
    private val threadViewModel: ThreadViewModel by viewModels { viewModelFactory }
    private val galleryViewModel: GalleryViewModel by viewModels { viewModelFactory }
    /**
     * Registered as a field initializer because registration must happen before the activity is
     * started. A denial does nothing here, and only a grant retries pickImage.
     */
    private val permissionLauncher = registerForActivityResult(RequestPermission()) {
        if (it) {
            pickImage()
        }
    }

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var addPictureMethodViewModelFactory: AddPictureMethodViewModelFactory

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var globalCommandHandlerFactory: GlobalCommandHandler.Factory

    @Inject
    lateinit var appInstanceInfoCache: AppInstanceInfoCache

    override fun getLayoutResId(): Int = R.layout.activity_post_deal_thread

    /**
     * Built in onCreate through its own assisted factory, not viewModelFactory. onActivityResult
     * and the collectors depend on it being set first.
     */
    private lateinit var addPictureMethodViewModel: AddPictureMethodViewModel
    /**
     * Null means a new thread and non-null means an edit. This choice drives every title branch.
     */
    private var threadId: Long? = null
    private var isVoucherThread: Boolean = false
    private var threadTypeId: Long = DEAL
    /**
     * Kept so onNewIntent can push a thread type change into the live fragment.
     */
    private var threadFragment: PostDealThreadFragment? = null

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards the result to the view model first, which lets picture results reach
        // AddPictureMethodViewModel.
        addPictureMethodViewModel.handleActivityResult(ActivityResultEvent(this, requestCode, resultCode, data))
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the injected fields, including androidInjector, are ready
        // for any fragments restored by super.onCreate.
        Injector.inject(this)

        super.onCreate(savedInstanceState)

        val savedStateFactory = AssistedViewModelFactory(addPictureMethodViewModelFactory, this, null)
        addPictureMethodViewModel =
            ViewModelProvider(this, savedStateFactory)[AddPictureMethodViewModel::class.java]

        threadId = IntentExtras.getLongExtraOrNull(intent, EXTRA_THREAD_ID)

        // A missing extra falls back to DEAL. Only the value 2 (VOUCHER) makes this a voucher
        // thread, so a value such as 3 is treated as a non-voucher thread.
        threadTypeId = intent.getLongExtra(EXTRA_THREAD_TYPE_ID, DEAL)
        isVoucherThread = threadTypeId == VOUCHER

        val preFilledFields: ThreadSubmissionUserPreFilledFields? = @Suppress("DEPRECATION") intent.getParcelableExtra(
            EXTRA_PREFILLED_FIELDS
        )

        // Sets a title right away, before any view model state has been emitted.
        updateTitle()

        supportFragmentManager.run {
            // The fragment is added only on first creation. After recreation the FragmentManager
            // restores it, and adding it again would create a second copy.
            if (savedInstanceState == null) {
                val fragment = PostDealThreadFragment()
                val args = Bundle(3)
                // A null threadId is sent to the fragment as UNSET_ID (-1).
                args.putLong("arg:thread_id", threadId ?: UNSET_ID)
                args.putLong("arg:thread_type_id", threadTypeId)
                args.putParcelable("arg:pre-filled_fields", preFilledFields)
                fragment.arguments = args
                threadFragment = fragment

                beginTransaction()
                    .add(
                        R.id.content,
                        threadFragment!!,
                        TAG_THREAD_FRAGMENT
                    ).commit()
            } else {
                threadFragment = findFragmentByTag(
                    TAG_THREAD_FRAGMENT
                ) as PostDealThreadFragment
            }

            // The commit is asynchronous, so the lookup right after a first add returns null and
            // takes the updateTitle branch. After recreation the gallery fragment may be on top
            // instead.
            val fragment = findFragmentById(R.id.content)

            when (fragment) {
                is PostDealThreadFragment, null -> updateTitle()
                is GalleryImageManagerFragment -> setTitle(R.string.post_deal_manage_image_title)
            }
        }

        val commandHandler = globalCommandHandlerFactory.create(
            this, supportFragmentManager, this, IntentExtras.getRootView(this)
        )
        val startedState = Lifecycle.State.STARTED

        IntentExtras.collectWithLifecycle(this, startedState, addPictureMethodViewModel.permissionEvents) { event ->
            handlePermissionEvent(event, commandHandler)
        }

        // The voucher flag overrides everything. Otherwise a non-blank state title is used, and
        // failing that the same edit-or-post choice as updateTitle. For example, threadId 42, not
        // a voucher and a blank title gives the edit deal title.
        IntentExtras.collectWithLifecycle(this, startedState, threadViewModel.state) { state ->
            when {
                isVoucherThread -> setTitle(R.string.activity_title_voucher)
                state.title.orEmpty().isNotBlank() -> title = state.title
                else -> {
                    title = when {
                        threadId != null -> when (isVoucherThread) {
                            false -> getString(R.string.activity_title_edit_deal_thread)
                            true -> getString(R.string.activity_title_edit_voucher_thread)
                        }
                        else -> when (isVoucherThread) {
                            false -> getString(R.string.activity_title_post_deal_thread)
                            true -> getString(R.string.activity_title_post_voucher_thread)
                        }
                    }
                }
            }
        }

        IntentExtras.collectWithLifecycle(this, startedState, galleryViewModel.state) { state ->
            with(state) {
                when {
                    // A non-null gallery title also decides whether the back button is shown.
                    // Without a title, the manage-image title follows the voucher flag.
                    title != null -> {
                        if (homeButtonUpEnabled) {
                            showButtonBack()
                        } else {
                            hideButtonBack()
                        }

                        setTitle(title!!)
                    }
                    isVoucherThread -> setTitle(R.string.post_deal_manage_image_title_voucher)
                    else -> setTitle(
                        R.string.post_deal_manage_image_title_deal)
                }
            }

            // Makes the lambda return Unit, whatever the when expression's branches evaluate to.
            Unit
        }

        // Each command is a function that the view model asks to run against this activity.
        IntentExtras.collectWithLifecycle(this, startedState, addPictureMethodViewModel.commands) { command ->
            command(this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Acts only when the new intent carries a type extra, a fragment is held, the type is
        // above -1 and it differs from the fragment's type. For example, a fragment at 1 and an
        // extra of 2 switch the screen to voucher. An equal type leaves even the stored intent
        // unchanged.
        if (intent.extras?.containsKey(EXTRA_THREAD_TYPE_ID) == true) {
            val newThreadTypeId = intent.getLongExtra(EXTRA_THREAD_TYPE_ID, DEAL)
            if (threadFragment != null && newThreadTypeId > UNSET_ID) {
                val fragment = threadFragment!!
                if (fragment.threadTypeId != newThreadTypeId) {
                    // Replacing the stored intent keeps getIntent consistent with the new type.
                    setIntent(intent)
                    threadTypeId = newThreadTypeId
                    isVoucherThread = threadTypeId == VOUCHER
                    updateTitle()
                    fragment.threadTypeId = newThreadTypeId
                    fragment.onThreadTypeChanged()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While the gallery fragment is shown, every menu item, including home, goes to
        // galleryViewModel.onUpPressed and is consumed.
        return if (supportFragmentManager.findFragmentById(R.id.content) is GalleryImageManagerFragment) {
            galleryViewModel.onUpPressed()

            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onNavigationAction(action: Int) {
        // NAVIGATION_ACTION_CLOSE finishes the activity. Every other action is left to
        // BaseActivity.
        if (action == NAVIGATION_ACTION_CLOSE) {
            finish()
        } else {
            super.onNavigationAction(action)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray) {

        // Answers the request made for PermissionRequestEvent. An empty grantResults (a cancelled
        // request) is no grant.
        if (requestCode == REQUEST_CODE_IMAGE_PERMISSION && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            pickImage()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, including the return from picture pickers. It uses the current
        // threadTypeId, which onNewIntent may have changed.
        threadViewModel.reload(threadTypeId)
    }

    fun showGalleryFragment(galleryImageManagerFragment: GalleryImageManagerFragment) {
        // Replace with a back stack entry, so back returns to the thread fragment. The title is
        // set here directly, not through gallery state.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, galleryImageManagerFragment, TAG_GALLERY_FRAGMENT)
            .addToBackStack(null)
            .commit()

        setTitle(R.string.post_deal_manage_image_title)
    }

    fun pickImage() {
        // The method sheet reports back through these callbacks into threadViewModel, either
        // adding a picture or signalling that a deal URL was found.
        val addPictureCallback = { threadViewModel.addPicture() }
        val dealUrlCallback = { threadViewModel.dealUrlFound() }
        addPictureMethodViewModel.showAddPictureMethods(addPictureCallback, dealUrlCallback)
    }

    fun updateTitle() {
        // A two-by-two choice: edit or post by threadId, and deal or voucher by the flag.
        setTitle(
            when {
                threadId != null -> when (isVoucherThread) {
                    false -> R.string.activity_title_edit_deal_thread
                    true -> R.string.activity_title_edit_voucher_thread
                }
                else -> when (isVoucherThread) {
                    false -> R.string.activity_title_post_deal_thread
                    true -> R.string.activity_title_post_voucher_thread
                }
            }
        )
    }

    companion object {
        /**
         * Intent extra keys read in onCreate and onNewIntent.
         */
        private const val EXTRA_THREAD_ID = "com.tippingcanoe.promodescuentos.extra:thread_id"
        private const val EXTRA_THREAD_TYPE_ID = "com.tippingcanoe.promodescuentos.extra:thread_type_id"
        private const val EXTRA_PREFILLED_FIELDS = "com.tippingcanoe.promodescuentos.extra:pre-filled_fields"

        /**
         * Tags used to find the fragments again. The thread tag is looked up after recreation.
         */
        private const val TAG_THREAD_FRAGMENT = "PostDealThreadFragment"
        private const val TAG_GALLERY_FRAGMENT = "GalleryImageManagerFragment"

        // Thread type ids passed through the intent extras
        private const val DEAL = 1L
        private const val VOUCHER = 2L
        /**
         * Marks an absent thread id in the fragment arguments. It is also the exclusive lower
         * bound for accepted type ids in onNewIntent.
         */
        private const val UNSET_ID = -1L

        /**
         * Public so callers can send this action. onNavigationAction compares against it.
         */
        const val NAVIGATION_ACTION_CLOSE = 2
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to PermissionRequestEvent.
         */
        private const val REQUEST_CODE_IMAGE_PERMISSION = 56

        @Suppress("DEPRECATION")
        fun getImagePermission(): String = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Manifest.permission.READ_MEDIA_IMAGES
            else -> Manifest.permission.WRITE_EXTERNAL_STORAGE
        }

        private fun PostDealThreadActivity.handlePermissionEvent(
            event: PermissionEvent,
            handler: GlobalCommandHandler
        ) {
            // A PermissionDeniedEvent is not acted on itself. It checks the current permission
            // state and re-dispatches its grantedEvent or deniedEvent through this same method.
            when (event) {
                is PermissionDeniedEvent -> {
                    when {
                        checkSelfPermission(getImagePermission()) == PackageManager.PERMISSION_GRANTED ->
                            handlePermissionEvent(event.grantedEvent, handler)
                        else -> {
                            handlePermissionEvent(event.deniedEvent, handler)
                        }
                    }
                }
                is AddPictureEvent -> {
                    // Shows the picture source chooser with the source and options the event
                    // carries.
                    PictureLauncher.show(
                        supportFragmentManager,
                        this,
                        event.imageSource,
                        event.options
                    )
                }
                is PermissionRationaleEvent -> {
                    val permission = getImagePermission()
                    when {
                        // When the system says a rationale should be shown, the view model is
                        // asked to present it. Otherwise the permission is requested at once
                        // through permissionLauncher.
                        shouldShowRequestPermissionRationale(permission) ->
                            addPictureMethodViewModel.onPermissionRationaleNeeded(getImagePermission())

                        else -> permissionLauncher.launch(permission)
                    }
                }
                is PermissionRequestEvent ->
                    requestPermissions(
                        arrayOf(event.permission),
                        REQUEST_CODE_IMAGE_PERMISSION
                    )
                PermissionEventIgnored -> Unit
            }
        }
    }
}
