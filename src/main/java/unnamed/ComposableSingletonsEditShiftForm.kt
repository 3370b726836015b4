package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Singleton composable lambdas used by EditShiftForm.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$EditShiftFormKt` {
  /**
   * Each lambda is built once and shared. The first Int is the group key Compose uses for this
   * lambda, so it should stay distinct from the others. False disables change tracking for the
   * instance.
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
    composableLambdaInstance(24207241, false, `ComposableSingletons$EditShiftFormKt$1`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * The unchecked cast only holds if INSTANCE takes a RowScope receiver, a Composer and the
   * changed-flags Int.
   */
  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
    composableLambdaInstance(1921704007, false, `ComposableSingletons$EditShiftFormKt$2`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * From here on the lambdas take only a Composer and an Int, with no receiver.
   */
  internal val lambda_3: Function2<Composer, Int, Unit> =
    composableLambdaInstance(1322840726, false, `ComposableSingletons$EditShiftFormKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_4: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1184915741, false, `ComposableSingletons$EditShiftFormKt$4`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_5: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-2106631924, false, `ComposableSingletons$EditShiftFormKt$5`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_6: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1870462101, false, `ComposableSingletons$EditShiftFormKt$6`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_7: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1634292278, false, `ComposableSingletons$EditShiftFormKt$7`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_8: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1398122455, false, `ComposableSingletons$EditShiftFormKt$8`.INSTANCE) as Function2<Composer, Int, Unit>
}
