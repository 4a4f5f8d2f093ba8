/*
 * Binds the home screen to a route that carries one required string argument, propertyUuid.
 * Directions come from invoke, which appends the serialized id to baseRoute. When the route opens,
 * argsFrom recovers NavArgs from a Bundle or SavedStateHandle. Content needs two dependencies, a
 * WindowWidthSizeClass and an AuthViewModel, and passes both along with the id and the navigator
 * to HomePage.
 */
package net.lorrodor.lorrodor.destinations.destinations

import android.os.Bundle
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.lorrodor.pages.HomePage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

public object HomePageDestination : TypedDestination<HomePageDestination.NavArgs> {
  override val baseRoute: String = "home_page"

  override val route: String = "home_page/{propertyUuid}"

  public operator fun invoke(propertyUuid: String): Direction = Direction("""$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}""")

  public override operator fun invoke(navArgs: NavArgs): Direction = this(navArgs.propertyUuid)

  override val arguments: List<NamedNavArgument>
    get() = listOf(navArgument("propertyUuid") { type = DestinationsStringNavType })

  @Composable
  public override fun DestinationScope<NavArgs>.Content() {
    val dependencies = buildDependencies()
    val propertyUuid = navArgs.propertyUuid
    // Each require call picks its dependency by the declared type, so the type annotation on each
    // val decides which object is fetched.
    val widthSizeClass : WindowWidthSizeClass = dependencies.require()
    val authViewModel : AuthViewModel = dependencies.require()

    // HomePage takes the navigator under the parameter name navigator rather than nav, and it also
    // receives the width size class.
    HomePage(
      navigator = destinationsNavigator,
      widthSizeClass = widthSizeClass,
      authViewModel = authViewModel,
      propertyUuid = propertyUuid
    )
  }

  override fun argsFrom(bundle: Bundle?): NavArgs {
    val propertyUuidArgValue = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
    if (propertyUuidArgValue == null) throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    return NavArgs(
      propertyUuid = propertyUuidArgValue
      )
  }

  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
    val propertyUuidArgValue = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
    // Both argsFrom overloads throw when the id is absent, which keeps NavArgs.propertyUuid
    // non-null.
    if (propertyUuidArgValue == null) throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    return NavArgs(
      propertyUuid = propertyUuidArgValue
      )
  }

  /**
   * Holds the single route argument, and its field name must stay in step with the route
   * placeholder and the argument name.
   */
  public data class NavArgs(
    public val propertyUuid: String,
  )
}
