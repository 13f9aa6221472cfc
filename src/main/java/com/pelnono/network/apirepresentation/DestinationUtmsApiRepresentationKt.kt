/*
 * Maps the network representation to DestinationUtms, copying both fields unchanged, nulls
 * included.
 */
package com.pelnono.network.apirepresentation

import com.pelnono.presentation.model.DestinationUtms

fun DestinationUtmsApiRepresentation.toData(): DestinationUtms {
    return DestinationUtms(
        threadList = this.threadList,
        referrer = this.referrer
    )
}
