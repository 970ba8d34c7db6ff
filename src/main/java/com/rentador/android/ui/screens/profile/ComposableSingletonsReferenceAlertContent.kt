/*
 * Holds fixed composable content blocks, mostly single text labels read from string resources.
 * Each is stored once as a value, so callers reuse the same lambda instance instead of building a
 * new one on each recomposition. The RowScope receiver lets these blocks be passed wherever
 * RowScope content is expected.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.rentador.android.R
import com.rentador.android.ui.theme.action

internal object `ComposableSingletons$ReferenceAlertContentKt` {
  /**
   * Emits no UI, so invoking it composes nothing.
   */
  internal val emptyContent: @Composable () -> Unit = {
  }

  /**
   * Labels set to 12.sp render smaller than those left at Text's default size.
   */
  internal val alertSettingsButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reference_alert_settings), fontSize = 12.sp)
  }

  internal val undoButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reference_alert_undo))
  }

  internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_retry))
  }

  internal val disableButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reference_alert_disable), fontSize = 12.sp)
  }

  internal val showTenMoreButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reference_alert_more_ten))
  }

  internal val saveSettingsButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reference_alert_save))
  }

  /**
   * The only label given an explicit color, the theme's action color.
   */
  internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.profile_notifications_delete), color = action, fontSize = 12.sp)
  }
}
