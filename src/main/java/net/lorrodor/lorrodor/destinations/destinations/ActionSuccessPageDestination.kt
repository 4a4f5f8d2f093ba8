/*
 * Describes the route of the success screen. invoke builds the route string from a title, a
 * message, a property uuid and an optional return key, and arguments declares those four. The
 * argsFrom pair reads them back from a Bundle or a SavedStateHandle into NavArgs. Content passes
 * NavArgs and an AuthViewModel from the destination's dependencies to ActionSuccessPage. The order
 * of segments that invoke writes must match the placeholders in route, because navigation matches
 * the built string against that template.
 */
package net.lorrodor.lorrodor.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.lorrodor.pages.ActionSuccessPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * Three mandatory path segments (title, message, propertyUuid) and the optional key of the page
 * that OK returns to, as a query argument that is null when left out.
 */
public object ActionSuccessPageDestination : TypedDestination<ActionSuccessPageDestination.NavArgs> {
  /**
   * baseRoute is the literal start of route and the prefix that invoke writes, so the two have to
   * change together or built directions stop matching the template.
   */
  override val baseRoute: String = "action_success_page"

  override val route: String = "action_success_page/{title}/{message}/{propertyUuid}?returnDestination={returnDestination}"

  /**
   * Every value goes through DestinationsStringNavType.serializeValue, the same type the arguments
   * declare, so argsFrom reads back what was written here. A null returnDestination is also handed
   * to serializeValue rather than dropped, so the query key is always written.
   */
  public operator fun invoke(
    title: String,
    message: String,
    propertyUuid: String,
    returnDestination: String? = null
  ): Direction = Direction(
    "$baseRoute/${DestinationsStringNavType.serializeValue("title", title)}" +
      "/${DestinationsStringNavType.serializeValue("message", message)}" +
      "/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}" +
      "?returnDestination=${DestinationsStringNavType.serializeValue("returnDestination", returnDestination)}"
  )

  /**
   * Rebuilds the direction from a NavArgs through the other invoke, so NavArgs read by argsFrom
   * lead back to the same route.
   */
  public override operator fun invoke(navArgs: NavArgs): Direction =
    this(navArgs.title, navArgs.message, navArgs.propertyUuid, navArgs.returnDestination)

  override val arguments: List<NamedNavArgument>
    get() = listOf(
      navArgument("title") { type = DestinationsStringNavType },
      navArgument("message") { type = DestinationsStringNavType },
      navArgument("propertyUuid") { type = DestinationsStringNavType },
      navArgument("returnDestination") {
        // Only returnDestination may be absent. Being nullable with a null default lets a route
        // without it resolve, and argsFrom then yields null instead of throwing.
        type = DestinationsStringNavType
        nullable = true
        defaultValue = null
      }
    )

  @Composable
  public override fun DestinationScope<NavArgs>.Content() {
    // require looks up the AuthViewModel by its type among the dependencies the navigation host
    // supplies, and fails when none was registered.
    val authViewModel: AuthViewModel = buildDependencies().require()
    ActionSuccessPage(
      authViewModel = authViewModel,
      title = navArgs.title,
      message = navArgs.message,
      propertyUuid = navArgs.propertyUuid,
      nav = destinationsNavigator,
      returnDestination = navArgs.returnDestination
    )
  }

  /**
   * Each of the three mandatory strings that comes back null throws a RuntimeException naming the
   * argument, while a missing returnDestination simply becomes null.
   */
  override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
    title = DestinationsStringNavType.safeGet(bundle, "title")
      ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
    message = DestinationsStringNavType.safeGet(bundle, "message")
      ?: throw RuntimeException("'message' argument is mandatory, but was not present!"),
    propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
      ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
    returnDestination = DestinationsStringNavType.safeGet(bundle, "returnDestination")
  )

  /**
   * Follows the same rules as the Bundle version, reading from a SavedStateHandle instead; the two
   * must stay in step.
   */
  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
    title = DestinationsStringNavType.get(savedStateHandle, "title")
      ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
    message = DestinationsStringNavType.get(savedStateHandle, "message")
      ?: throw RuntimeException("'message' argument is mandatory, but was not present!"),
    propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
      ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
    returnDestination = DestinationsStringNavType.get(savedStateHandle, "returnDestination")
  )

  /**
   * returnDestination defaults to null so that code building NavArgs directly can leave it out.
   */
  public data class NavArgs(
    public val title: String,
    public val message: String,
    public val propertyUuid: String,
    public val returnDestination: String? = null,
  )
}
