/*
 * Maps the route bills_page/{propertyUuid} to BillsPage. invoke serializes the property uuid into
 * the path, and arguments declares it as a string. The argsFrom pair reads the uuid back from a
 * Bundle or a SavedStateHandle and throws when it is missing. Content hands the navigator, the
 * uuid and an AuthViewModel, required from the dependencies, to the page.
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
import net.lorrodor.lorrodor.pages.BillsPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

public object BillsPageDestination : TypedDestination<BillsPageDestination.NavArgs> {
  override val baseRoute: String = "bills_page"

  override val route: String = "bills_page/{propertyUuid}"

  /**
   * The uuid is serialized with DestinationsStringNavType, the type declared in arguments, so the
   * value that argsFrom reads matches this one.
   */
  public operator fun invoke(propertyUuid: String): Direction = Direction("""$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}""")

  public override operator fun invoke(navArgs: NavArgs): Direction = this(navArgs.propertyUuid)

  override val arguments: List<NamedNavArgument>
    get() = listOf(navArgument("propertyUuid") { type = DestinationsStringNavType })

  @Composable
  public override fun DestinationScope<NavArgs>.Content() {
    // require looks up the AuthViewModel by its type and fails when the host registered none.
    val authViewModel: AuthViewModel = buildDependencies().require()
    BillsPage(
      nav = destinationsNavigator,
      authViewModel = authViewModel,
      propertyUuid = navArgs.propertyUuid
    )
  }

  /**
   * The elvis throw makes propertyUuid mandatory: a Bundle without it ends in a RuntimeException,
   * not in NavArgs.
   */
  override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
    propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
      ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
  )

  /**
   * Applies the same rule to a SavedStateHandle, so both ways of reading arguments accept and
   * reject the same input.
   */
  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
    propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
      ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
  )

  public data class NavArgs(
    public val propertyUuid: String,
  )
}
