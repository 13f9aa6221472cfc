package date;

import android.content.res.Resources;
import android.text.format.DateUtils;

/** Formats an epoch time (in seconds) as a date: with the day and the year as asked, or relative to now. */
public class DateFormatter {
    private final Resources resources;
    private final int flags;
    private final boolean relative;

    public DateFormatter(Resources resources, boolean showDay, boolean showYear, boolean relative) {
        this.resources = resources;
        // Without the day, the day of month is dropped. The year is shown or left out as asked.
        this.flags = DateUtils.FORMAT_SHOW_DATE | (showDay ? 0 : DateUtils.FORMAT_NO_MONTH_DAY) | (showYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR);
        this.relative = relative;
    }

    /** Appends the date to out. */
    public void format(StringBuilder out, long epochSeconds) {
        // Seconds to milliseconds, so 1,700,000,000 s becomes 1,700,000,000,000 ms.
        long millis = epochSeconds * 1000L;
        // Relative mode ignores the flags and is measured against the current time.
        out.append(relative ? DateUtils.getRelativeTimeSpanString(millis) : DateUtils.formatDateTime(null, millis, flags | DateUtils.FORMAT_ABBREV_MONTH));
    }
}
