package com.pelnono.analytics.model

/** The screen context sent with an API call, as JSON such as {"screen_name": "..."}. */
class OcularContext(val json: String, val extra: Any? = null)
