package postdeal

import android.content.Context
import androidx.annotation.StringRes
import com.pelnono.apps.android.api.sync.base.Syncable.Result
import com.tippingcanoe.promodescuentos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import sync.ApiTask

/** A deal or voucher form as typed. */
data class DealFields(
    val title: String = "", val link: String = "", val price: String = "", val nextBestPrice: String = "",
    val shipping: String = "", val voucherCode: String = "", val merchant: String = "", val description: String = "",
    val images: List<String> = emptyList()
)

/** The form's fields, each with the API's validation code and the message shown on it. */
enum class DealField(val code: Int, @StringRes val error: Int) {
    /**
     * Several fields share one message, but each keeps its own API code.
     */
    TITLE(Result.OFFER_VALIDATION_EXCEPTION_TITLE, R.string.post_deal_error_title),
    LINK(Result.OFFER_VALIDATION_EXCEPTION_URI, R.string.post_deal_error_link),
    PRICE(Result.OFFER_VALIDATION_EXCEPTION_PRICE, R.string.post_deal_error_price),
    NEXT_BEST_PRICE(Result.OFFER_VALIDATION_EXCEPTION_NEXT_BEST_PRICE, R.string.post_deal_error_price),
    SHIPPING(Result.OFFER_VALIDATION_EXCEPTION_SHIPPING_COSTS, R.string.post_deal_error_price),
    VOUCHER_CODE(Result.OFFER_VALIDATION_EXCEPTION_CODE, R.string.post_deal_error_voucher_code),
    MERCHANT(Result.OFFER_VALIDATION_EXCEPTION_MERCHANT_ID, R.string.post_deal_error_field),
    DESCRIPTION(Result.OFFER_VALIDATION_EXCEPTION_DESCRIPTION, R.string.post_deal_error_field);

    companion object {
        /**
         * Returns null for a code that names no field, and saveThread then checks it against the
         * sign-in codes.
         */
        fun of(code: Int) = values().find { it.code == code }
    }
}

/** What a save ended in: posted, a field refused, sign-in needed, or another failure. */
sealed class PostOutcome {
    data class Posted(val thread: JSONObject) : PostOutcome()
    data class Invalid(val field: DealField) : PostOutcome()
    object SignIn : PostOutcome()
    data class Failed(val code: Int) : PostOutcome()
}

/** A number as the API takes it; text that is no number goes as typed, for the API to refuse. */
private fun amount(text: String): Any? = text.trim().ifEmpty { null }?.let { it.replace(',', '.').toDoubleOrNull() ?: it }

/** Posts a new deal or voucher, or saves the edited one (threadId). */
suspend fun saveThread(context: Context, threadId: Long?, voucher: Boolean, fields: DealFields): PostOutcome {
    // org.json drops a key that is put with null, so an empty link or merchant is left out of the
    // body.
    val body = JSONObject().put("type", if (voucher) "voucher" else "deal").put("title", fields.title.trim())
        .put("link", fields.link.trim().ifEmpty { null }).put("merchant_name", fields.merchant.trim().ifEmpty { null })
        .put("description", fields.description.trim()).put("image_urls", org.json.JSONArray(fields.images))
        .put("image_url", fields.images.firstOrNull())
    // A voucher sends its code and no prices; a deal sends its prices and no code.
    if (voucher) body.put("voucher_code", fields.voucherCode.trim())
    else body.put("price", amount(fields.price)).put("next_best_price", amount(fields.nextBestPrice)).put("shipping_costs", amount(fields.shipping))
    return saveThread(context, threadId, body)
}

/** Posts a new thread of the type that the body names, or saves the edited one (threadId). */
suspend fun saveThread(context: Context, threadId: Long?, body: JSONObject): PostOutcome {
    // Without an id this POSTs to threads; with one it PUTs to threads/{id}.
    val task = ApiTask(context, if (threadId == null) "POST" else "PUT", if (threadId == null) "threads" else "threads/$threadId", body)
    val code = withContext(Dispatchers.IO) { task.execute() }
    val field = DealField.of(code)
    // Success is checked first, then field errors, then the sign-in codes, so a field code never
    // reads as a sign-in failure.
    return when {
        code == 1 -> PostOutcome.Posted(task.result)
        field != null -> PostOutcome.Invalid(field)
        code == Result.AUTH_TOKEN_REQUIRED || code == Result.RETRY_AUTH_TOKEN_REQUIRED -> PostOutcome.SignIn
        else -> PostOutcome.Failed(code)
    }
}

/**
 * A missing key and JSON null both read as "". A whole number loses its ".0", so 12.0 becomes "12"
 * while 12.5 stays "12.5".
 */
private fun JSONObject.text(key: String) = when (val value = opt(key)) {
    null, JSONObject.NULL -> ""
    is Number -> value.toString().removeSuffix(".0")
    else -> value.toString()
}

/** The fields of a posted thread, for editing it. */
fun dealFields(thread: JSONObject) = DealFields(
    thread.text("title"), thread.text("link"), thread.text("price"), thread.text("next_best_price"), thread.text("shipping_costs"),
    thread.text("voucher_code"), thread.text("merchant_name"), thread.text("description"),
    thread.optJSONArray("image_urls")?.let { urls -> List(urls.length()) { urls.getString(it) } } ?: emptyList()
)
