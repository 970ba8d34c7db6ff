/*
 * Holds five composable lambdas, each built once when the object initializes. Three of them render
 * legal documents through EditorialScreenContent, each with a title, a list of sections and a
 * last-updated value. The other two render button labels from string resources. Every property is
 * lateinit with a private setter and is assigned in init, so a read from outside never hits an
 * uninitialized value, and no caller can replace these lambdas.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal object ComposableSingletonsProfileDestinationsKt {
  internal lateinit var privacyPolicyDocument: @Composable () -> Unit
    private set

  internal lateinit var termsAndConditionsDocument: @Composable () -> Unit
    private set

  internal lateinit var copyrightNoticeDocument: @Composable () -> Unit
    private set

  internal lateinit var closeButtonLabel: @Composable RowScope.() -> Unit
    private set

  internal lateinit var contactSupportButtonLabel: @Composable RowScope.() -> Unit
    private set

  init {
    // Each argument here and below names a top-level declaration in this package, whether it is
    // written fully qualified or plain, because nothing else is imported.
    privacyPolicyDocument = {
      EditorialScreenContent(
        title = com.rentador.android.ui.screens.profile.privacyPolicy,
        sections = com.rentador.android.ui.screens.profile.privacyPolicySections,
        lastUpdated = com.rentador.android.ui.screens.profile.privacyPolicyLastUpdated,
      )
    }
    termsAndConditionsDocument = {
      EditorialScreenContent(
        title = com.rentador.android.ui.screens.profile.termsAndConditions,
        sections = profileTermsSections,
        lastUpdated = profileTermsLastUpdated,
      )
    }
    copyrightNoticeDocument = {
      EditorialScreenContent(
        title = com.rentador.android.ui.screens.profile.copyrightNotice,
        sections = copyrightNoticeSections,
        lastUpdated = com.rentador.android.ui.screens.profile.copyrightNoticeLastUpdated,
      )
    }
    closeButtonLabel = {
      Text(text = stringResource(R.string.common_close))
    }
    contactSupportButtonLabel = {
      Text(text = stringResource(R.string.profile_support_open_primary))
    }
  }
}
