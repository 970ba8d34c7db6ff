package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rentador.android.ui.viewmodels.OffersViewModel

/**
 * Full-width button item that asks the viewModel for the next page of offers.
 */
internal class LoadMoreItem(
    private val viewModel: OffersViewModel,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "C458@21171L24,464@21594L11,465@21710L11,463@21509L260,467@21834L40,457@21117L1467:OffersScreen.kt#fz91n3")
        if ((dirty and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-966393995, dirty, -1, "com.rentador.android.ui.screens.offers.OffersScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OffersScreen.kt:457)")
            }
            composer.startReplaceGroup(2125637877)
            sourceInformation(composer, "CC(remember):OffersScreen.kt#9igjgp")
            // The click handler is cached across recompositions and rebuilt only when the
            // viewModel instance changes.
            val changedInstance = composer.changedInstance(viewModel)
            var onClick = composer.rememberedValue()
            if (changedInstance || onClick === Composer.Empty) {
                // Every tap calls loadMore. The button is always enabled, so repeated taps are not
                // filtered here.
                onClick = {
                    this@LoadMoreItem.viewModel.loadMore()
                }
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            // The translucent surfaceVariant container at 0.8 alpha, with zero elevation and no
            // border, keeps the button flat and muted.
            Button(onClick = onClick as () -> Unit, modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), enabled = true, shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f), contentColor = MaterialTheme.colorScheme.onSurface), elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp), border = null, contentPadding = ButtonDefaults.ContentPadding, interactionSource = null, content = `ComposableSingletons$OffersScreenKt`.INSTANCE.`getLambda_3$app_release`(), composer, 805306416, 452)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
