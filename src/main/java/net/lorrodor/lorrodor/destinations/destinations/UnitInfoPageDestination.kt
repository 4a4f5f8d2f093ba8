/*
 * Maps unit_info_page to UnitInfoPage. The route has three mandatory string segments and an
 * optional unitUuid query argument. invoke serializes the four values in the order the route
 * template names them, and argsFrom reads them back, throwing only for the three mandatory ones.
 * Content uses no dependencies: it destructures NavArgs and passes the values with the navigator.
 */
package net.lorrodor.lorrodor.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.lorrodor.pages.UnitInfoPage

/**
 * type, propertyId and ownerUuid are path segments (an empty ownerUuid is serialized, not dropped);
 * unitUuid is nullable, so it goes in the query as 1.x writes optional arguments.
 */
public object UnitInfoPageDestination : TypedDestination<UnitInfoPageDestination.NavArgs> {
  override val baseRoute: String = "unit_info_page"

  /**
   * The placeholder names here must equal the names used in arguments and in argsFrom; a mismatch
   * leaves the argument unread.
   */
  override val route: String = "unit_info_page/{type}/{propertyId}/{ownerUuid}?unitUuid={unitUuid}"

  /**
   * A null unitUuid is still handed to serializeValue and written after the query key, so every
   * direction has the same shape.
   */
  public operator fun invoke(
    type: String,
    propertyId: String,
    ownerUuid: String,
    unitUuid: String? = null,
  ): Direction = Direction(
    "$baseRoute/${DestinationsStringNavType.serializeValue("type", type)}" +
      "/${DestinationsStringNavType.serializeValue("propertyId", propertyId)}" +
      "/${DestinationsStringNavType.serializeValue("ownerUuid", ownerUuid)}" +
      "?unitUuid=${DestinationsStringNavType.serializeValue("unitUuid", unitUuid)}"
  )

  /**
   * Passes the fields in the same order as the parameters of the invoke above; all four are
   * strings, so a swap would compile and route wrong values.
   */
  public override operator fun invoke(navArgs: NavArgs): Direction =
    this(navArgs.type, navArgs.propertyId, navArgs.ownerUuid, navArgs.unitUuid)

  override val arguments: List<NamedNavArgument>
    get() = listOf(
      navArgument("type") { type = DestinationsStringNavType },
      navArgument("propertyId") { type = DestinationsStringNavType },
      navArgument("ownerUuid") { type = DestinationsStringNavType },
      navArgument("unitUuid") {
        // nullable without a defaultValue, so argsFrom returns null for unitUuid when the query
        // argument is missing.
        type = DestinationsStringNavType
        nullable = true
      },
    )

  @Composable
  public override fun DestinationScope<NavArgs>.Content() {
    // Destructuring follows the declaration order of NavArgs (type, propertyId, ownerUuid,
    // unitUuid). Reordering those fields would silently swap the first three values, since they
    // share the String type.
    val (type, propertyId, ownerUuid, unitUuid) = navArgs
    UnitInfoPage(
      type = type,
      propertyId = propertyId,
      ownerUuid = ownerUuid,
      unitUuid = unitUuid,
      nav = destinationsNavigator
    )
  }

  /**
   * Each of type, propertyId and ownerUuid throws when the Bundle lacks it; a missing unitUuid
   * just becomes null.
   */
  override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
    type = DestinationsStringNavType.safeGet(bundle, "type")
      ?: throw RuntimeException("'type' argument is mandatory, but was not present!"),
    propertyId = DestinationsStringNavType.safeGet(bundle, "propertyId")
      ?: throw RuntimeException("'propertyId' argument is mandatory, but was not present!"),
    ownerUuid = DestinationsStringNavType.safeGet(bundle, "ownerUuid")
      ?: throw RuntimeException("'ownerUuid' argument is mandatory, but was not present!"),
    unitUuid = DestinationsStringNavType.safeGet(bundle, "unitUuid"),
  )

  /**
   * Follows the same rules for a SavedStateHandle; both readers must accept and reject the same
   * arguments.
   */
  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
    type = DestinationsStringNavType.get(savedStateHandle, "type")
      ?: throw RuntimeException("'type' argument is mandatory, but was not present!"),
    propertyId = DestinationsStringNavType.get(savedStateHandle, "propertyId")
      ?: throw RuntimeException("'propertyId' argument is mandatory, but was not present!"),
    ownerUuid = DestinationsStringNavType.get(savedStateHandle, "ownerUuid")
      ?: throw RuntimeException("'ownerUuid' argument is mandatory, but was not present!"),
    unitUuid = DestinationsStringNavType.get(savedStateHandle, "unitUuid"),
  )

  public data class NavArgs(
    public val type: String,
    public val propertyId: String,
    public val ownerUuid: String,
    public val unitUuid: String?,
  )
}
