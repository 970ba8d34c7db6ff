package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

/* File-level compose lambda 9: content of the business apply button */
@Suppress("UNCHECKED_CAST")
internal val `lambda_9`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(785568939, false, @Composable { `$this$Button`: RowScope ->

            Text(
                text = stringResource(R.string.business_apply),
            )

}) as Function3<RowScope, Composer, Int, Unit>
