/*
 * Reads country-specific flags from the app's boolean resources.
 */
package country

import android.app.Application
import com.tippingcanoe.promodescuentos.R
import javax.inject.Inject

/** The country's settings (res/values/country.xml). */
class CountryConfigurationProvider @Inject constructor(private val application: Application) {
    /**
     * Looked up in the resources again on each call.
     */
    fun isForYouEnabled() = application.resources.getBoolean(R.bool.country_for_you_enabled)
}
