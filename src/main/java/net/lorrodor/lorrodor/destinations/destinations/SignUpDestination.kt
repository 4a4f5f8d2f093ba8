/*
 * Registers the sign-up screen as a destination with no arguments: its route is just the base
 * route, invoke returns the object itself as the Direction, and Content renders SignUp.
 */
package net.lorrodor.lorrodor.destinations.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.lorrodor.pages.SignUp

object SignUpDestination : DirectionDestination {

    override val baseRoute = "sign_up"

    override val route = baseRoute


    operator fun invoke() : Direction = this




    @Composable
    override fun DestinationScope<Unit>.Content() {

        SignUp()
    }
}
