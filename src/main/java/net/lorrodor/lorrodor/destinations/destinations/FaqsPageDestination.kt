/*
 * Binds the FAQs screen to a navigation route that carries one required string argument,
 * propertyUuid. Callers build a Direction through invoke, which fills the placeholder after
 * baseRoute. When the route is entered, argsFrom reads the value back from a Bundle or
 * SavedStateHandle into NavArgs. Content then hands the id, the navigator and an AuthViewModel to
 * FaqsPage.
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
import net.lorrodor.lorrodor.pages.FaqsPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

public object FaqsPageDestination : TypedDestination<FaqsPageDestination.NavArgs> {
  override val baseRoute: String = "faqs_page"

  /**
   * The placeholder name must match the name declared in arguments and read in both argsFrom
   * methods, or the value is never found.
   */
  override val route: String = "faqs_page/{propertyUuid}"

  /**
   * The id is serialized by the string nav type before it is appended, so the route becomes
   * faqs_page/ followed by the encoded id.
   */
  public operator fun invoke(propertyUuid: String): Direction = Direction("""$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}""")

  public override operator fun invoke(navArgs: NavArgs): Direction = this(navArgs.propertyUuid)

  override val arguments: List<NamedNavArgument>
    get() = listOf(navArgument("propertyUuid") { type = DestinationsStringNavType })

  @Composable
  public override fun DestinationScope<NavArgs>.Content() {
    val dependencies = buildDependencies()
    val propertyUuid = navArgs.propertyUuid
    // AuthViewModel is taken from the destination's dependencies, not created here.
    val authViewModel : AuthViewModel = dependencies.require()

    FaqsPage(
      nav = destinationsNavigator,
      authViewModel = authViewModel,
      propertyUuid = propertyUuid
    )
  }

  override fun argsFrom(bundle: Bundle?): NavArgs {
    val propertyUuidArgValue = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
    // A missing id throws instead of falling back to a default, because NavArgs holds it as a
    // non-null String.
    if (propertyUuidArgValue == null) throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    return NavArgs(
      propertyUuid = propertyUuidArgValue
      )
  }

  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
    val propertyUuidArgValue = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
    // Same rule as the Bundle version, applied when the arguments come from a SavedStateHandle.
    if (propertyUuidArgValue == null) throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    return NavArgs(
      propertyUuid = propertyUuidArgValue
      )
  }

  public data class NavArgs(
    public val propertyUuid: String,
  )
}
