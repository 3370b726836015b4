package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Singleton composable lambdas used by ShiftListUI.
 */
object `ComposableSingletons$ShiftListUIKt` {
  /**
   * Icon, gap and label share one RowScope, so they lay out horizontally. The 8 dp spacer
   * separates the icon from the text.
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Add, "Добавить смену")
    Spacer(Modifier.width(8.dp))
    Text("Добавить смену")
  }

  /**
   * Label-only row content, shared in the same way.
   */
  internal val lambda_2: @Composable RowScope.() -> Unit = { Text("Редактировать") }

  internal val lambda_3: @Composable RowScope.() -> Unit = { Text("Отменить") }
}
