/*
 * Lazy-list item that shows the condition chips for the active filter and forwards a picked
 * condition to the view model as a nullable string.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rentador.android.ui.viewmodels.DealerProfileViewModel

internal class DealerConditionItem(
    private val activeCondition: DealerCondition,
    private val viewModel: DealerProfileViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DealerConditionChips(
            activeCondition = activeCondition,
            onConditionChange = remember(viewModel) {
                { condition ->
                    viewModel.updateCondition(
                        when (condition) {
                            // ALL maps to null, so no condition value is passed.
                            DealerCondition.ALL -> null
                            DealerCondition.NEW -> "new"
                            DealerCondition.USED -> "used"
                        },
                    )
                }
            },
        )
    }
}
