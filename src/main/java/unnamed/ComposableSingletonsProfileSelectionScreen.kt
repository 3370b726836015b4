package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Singleton composable lambdas used by ProfileSelectionScreen.
 */
object `ComposableSingletons$ProfileSelectionScreenKt` {
  /**
   * Row-scoped label content, created once rather than on each recomposition.
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = { Text("Работать") }
}
