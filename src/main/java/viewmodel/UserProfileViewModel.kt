package viewmodel

import androidx.lifecycle.ViewModel
import javax.inject.Inject

/** The profile screen's view model (its state lives in the header and the pager's args). */
class UserProfileViewModel @Inject constructor() : ViewModel()
