package com.pelnono.network.apirepresentation

import utms.Utms

/**
 * Copies both nullable fields into Utms unchanged.
 */
fun DestinationUtmsApiRepresentation.toData(): Utms {
    return Utms(
        threadList = this.threadList,
        referrer = this.referrer
    )
}
