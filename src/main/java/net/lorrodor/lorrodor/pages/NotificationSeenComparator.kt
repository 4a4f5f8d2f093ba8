/*
 * Orders notifications by is_seen_flag alone through compareValues, so an ascending sort puts
 * lower flag values first.
 */
package net.lorrodor.lorrodor.pages

import net.lorrodor.lorrodor.dataclasses.NotificationResponse

class NotificationSeenComparator : java.util.Comparator<NotificationResponse> {
    override fun compare(
        a: NotificationResponse,
        b: NotificationResponse
    ): Int {
        return compareValues(a.is_seen_flag, b.is_seen_flag)
    }
}
