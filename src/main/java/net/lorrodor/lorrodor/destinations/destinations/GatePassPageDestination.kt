/*
 * Binds the gate pass screen to a route with one required string argument, propertyUuid.
 * Directions are built by invoke from either a raw id or a NavArgs. When the route is entered,
 * argsFrom rebuilds NavArgs from a Bundle or SavedStateHandle. Content passes the id, the
 * navigator and an AuthViewModel taken from the destination's dependencies to GatePassPage.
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
import net.lorrodor.lorrodor.pages.GatePassPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

public object GatePassPageDestination : TypedDestination<GatePassPageDestination.NavArgs> {
  override val baseRoute: String = "gate_pass_page"

  override val route: String = "gate_pass_page/{propertyUuid}"

  public operator fun invoke(propertyUuid: String): Direction = Direction("""$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}""")

  /**
   * Delegates to the string overload, so both entry points produce identical routes.
   */
  public override operator fun invoke(navArgs: NavArgs): Direction = this(navArgs.propertyUuid)

  /**
   * Declares propertyUuid with the string nav type, the same type that serializes it in invoke and
   * reads it back in argsFrom.
   */
  override val arguments: List<NamedNavArgument>
    get() = listOf(navArgument("propertyUuid") { type = DestinationsStringNavType })

  @Composable
  public override fun DestinationScope<NavArgs>.Content() {
    val dependencies = buildDependencies()
    val propertyUuid = navArgs.propertyUuid
    val authViewModel : AuthViewModel = dependencies.require()

    GatePassPage(
      nav = destinationsNavigator,
      authViewModel = authViewModel,
      propertyUuid = propertyUuid
    )
  }

  override fun argsFrom(bundle: Bundle?): NavArgs {
    // A null result from safeGet, for whatever reason, ends in the exception below.
    val propertyUuidArgValue = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
    if (propertyUuidArgValue == null) throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    return NavArgs(
      propertyUuid = propertyUuidArgValue
      )
  }

  /**
   * Mirrors the Bundle version: an absent id throws, so NavArgs is never built with a null
   * propertyUuid.
   */
  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
    val propertyUuidArgValue = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
    if (propertyUuidArgValue == null) throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    return NavArgs(
      propertyUuid = propertyUuidArgValue
      )
  }

  public data class NavArgs(
    public val propertyUuid: String,
  )
}
