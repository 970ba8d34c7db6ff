package com.rentador.android.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

@Composable
internal fun RefreshIcon() {
    Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.common_refresh))
}

@Composable
internal fun BackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.account_deletion_back))
}

@Composable
internal fun AdminDealerReportTitle() {
    Text(stringResource(R.string.dealer_report_admin_title))
}

/** Label of the button that loads the next page of dealer reports. */
@Composable
internal fun MoreButtonContent() {
    Text(stringResource(R.string.admin_load_more))
}

/** Label of the button that opens one dealer's reports. */
@Composable
internal fun OpenDealerButtonContent() {
    Text(stringResource(R.string.dealer_report_admin_details))
}
