package com.pelnono.presentation.model

import java.io.Serializable

/** Where a banner leads: a link of the app or the web. */
data class Destination(val url: String) : Serializable
