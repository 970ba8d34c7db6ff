/*
 * Builds the analytics tab: a top bar with a refresh action over a column that holds up to two
 * reports, each drawn by AnalyticsContent. The admin funnel comes from AdminAnalyticsViewModel and
 * is loaded and shown only when the user has business-analytics rights. The business report comes
 * from BusinessAnalyticsViewModel and appears whenever the user may view analytics. Both view
 * models come from Hilt, and their state flows are collected with lifecycle awareness.
 */
package com.rentador.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentador.android.data.model.User
import com.rentador.android.data.model.canViewAnalytics
import com.rentador.android.data.model.canViewBusinessAnalytics
import com.rentador.android.ui.components.ServiceRecoveryEffect
import com.rentador.android.ui.screens.analytics.AnalyticsContent
import com.rentador.android.ui.viewmodels.AdminAnalyticsViewModel
import com.rentador.android.ui.viewmodels.BusinessAnalyticsViewModel

/**
 * Аналитика как вкладка приложения с топбаром.
 * Обёртка: ViewModel, Scaffold, общий [com.rentador.android.ui.screens.analytics.AnalyticsContent].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsScreen(
    user: User? = null,
    contentPadding: PaddingValues = PaddingValues(),
    modifier: Modifier = Modifier,
    model: AdminAnalyticsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    // Unlike the admin model, this one is not a parameter, so callers cannot pass in a different
    // instance.
    val business: BusinessAnalyticsViewModel = hiltViewModel()
    // The admin funnel needs business rights; a usage-only user sees the report alone.
    val showFunnel = user.canViewBusinessAnalytics()
    ServiceRecoveryEffect { if (showFunnel) model.load(force = true) }

    // Keyed on Unit, this runs once on entering composition, so a later change of user triggers no
    // new load here.
    LaunchedEffect(Unit) { if (showFunnel) model.load(force = true) }

    // The refresh action forces the admin reload only with funnel rights, but it always forces the
    // business reload, even when the business report is hidden.
    Scaffold(
        modifier = modifier.padding(contentPadding),
        topBar = {
            TopAppBar(
                title = { Text("Аналитика") },
                actions = {
                    IconButton(onClick = {
                        if (showFunnel) model.load(force = true)
                        business.load(force = true)
                    }) {
                        Icon(Icons.Filled.Refresh, contentDescription = "Обновить")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding)) {
            // The business report (usage only without business rights) above the admin funnel,
            // for users allowed to see it.
            if (user.canViewAnalytics()) BusinessReport(Modifier.weight(1f), business)
            // When both reports show, each has weight 1f, so they split the column height equally;
            // a report shown alone fills it.
            if (showFunnel) AnalyticsContent(
                modifier = Modifier.weight(1f),
                state = state,
                onRefresh = { model.load(force = true) },
                onWindowDaysChange = model::setWindowDays,
                onSegmentChange = model::setSegment,
            )
        }
    }
}

/**
 * Loads without force on first composition, while its own refresh forces a reload. It passes
 * selectPeriod and setRange as the two change callbacks, a no-op for the third, and canDrill =
 * false.
 */
@Composable
private fun BusinessReport(modifier: Modifier, model: BusinessAnalyticsViewModel) {
    val state by model.state.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { model.load() }
    AnalyticsContent(modifier, state, { model.load(force = true) }, model::selectPeriod, model::setRange, {}, canDrill = false)
}
