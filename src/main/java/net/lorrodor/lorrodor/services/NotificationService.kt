/*
 * Lists the notifications of a property for a recipient and marks one as seen; the recipient
 * string fills the role path segment.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.NotificationResponse

import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface NotificationService {

    @GET("{type}/{property_uuid}/notification")
    suspend fun getNotification(
        @Path("type") recipient: String,
        @Path("property_uuid") propertyUuid: String
    ) : List<NotificationResponse>

    /**
     * The PUT sends no body; only the notification id in the path picks which one is marked, and
     * the reply is parsed as a NotificationResponse.
     */
    @PUT("{type}/{property_uuid}/notification/{id}")
    suspend fun seenNotification(
        @Path("type") recipient: String,
        @Path("property_uuid") propertyUuid: String,
        @Path("id") notificationId: Int
    ) : NotificationResponse

}
