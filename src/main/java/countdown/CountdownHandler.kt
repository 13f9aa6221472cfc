package countdown

import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.tippingcanoe.promodescuentos.R

/** What the countdown writes to. */
interface EventContract {
    fun setTitle(title: String?)
}

/** Ticks each second until the start time, writing the time left (days, hours, minutes, seconds) to the contract. */
class CountdownHandler(private val contract: EventContract, private val resources: Resources) : Handler(Looper.getMainLooper()) {
    var isCancelled = false
    private var startMillis = 0L

    /**
     * Pending ticks are removed first, so a restart never runs two loops.
     */
    fun start(startMillis: Long) {
        this.startMillis = startMillis
        isCancelled = false
        removeMessages(TICK)
        sendEmptyMessage(TICK)
    }

    override fun handleMessage(msg: Message) {
        // A cancelled countdown ignores ticks, as does any other message.
        if (isCancelled || msg.what != TICK) return
        // Whole seconds left, floored at 0. For example, 90061 s shows 1 day, 1 h, 1 min and 1 s.
        val left = maxOf(0L, (startMillis - System.currentTimeMillis()) / 1000)
        contract.setTitle(resources.getString(R.string.event_countdown, left / 86400, left / 3600 % 24, left / 60 % 60, left % 60))
        // Ticking stops at zero, and the last title shows all zeros.
        if (left > 0) sendEmptyMessageDelayed(TICK, 1000)
    }

    companion object {
        const val TICK = 60109
    }
}
