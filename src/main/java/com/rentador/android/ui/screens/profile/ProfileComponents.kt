/*
 * Shared Compose building blocks for the profile screens, plus two assembled sections: the
 * language picker and the About block. The larger pieces are built from the small ones: headings
 * come from ProfileSectionLabel, outlined cards from ProfileNavigationGroup and tappable rows from
 * ProfileNavigationRow. Text that may be a key goes through t() in the info rows, the info text
 * and the sub-page scaffold, while the other composables show their strings as given. Apart from
 * scroll position, the only state kept here is which document the About block has open. The
 * language choice and password visibility belong to callers and come back to them through
 * callbacks.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Copyright
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Gavel
import androidx.compose.material.icons.outlined.Policy
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rentador.android.BuildConfig
import com.rentador.android.R
import com.rentador.android.ui.theme.AppWhite
import com.rentador.android.ui.theme.action
import com.rentador.android.ui.theme.appMuted
import com.rentador.android.util.AppLanguageManager

/** Shape shared by the profile's outlined cards. */
internal val SignalCardShape = RoundedCornerShape(12.dp)

/** Small upper heading above a group of profile rows. */
@Composable
internal fun ProfileSectionLabel(text: String) {
    // The explicit fontWeight overrides whatever weight the labelLarge style carries, so the
    // heading stays semibold even if the typography changes.
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = appMuted,
        fontWeight = FontWeight.SemiBold,
    )
}

/** One "label: value" line; monospace suits numbers and identifiers. */
@Composable
internal fun ProfileDetailLine(
    label: String,
    value: String,
    monospace: Boolean = false,
) {
    // Both weights share the width left after the 12 dp gap. On a 312 dp row, 300 dp remain, so
    // the label gets 120 dp and the value gets 180 dp, whatever their text lengths.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // There is no maxLines, so a long label wraps inside its 40 % share instead of pushing the
        // value aside. Top alignment keeps the first lines of label and value level when either
        // one wraps.
        Text(
            text = label,
            modifier = Modifier.weight(0.4f),
            color = appMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        // A null fontFamily leaves the family from bodyMedium in place, so only monospace = true
        // changes the font.
        Text(
            text = value,
            modifier = Modifier.weight(0.6f),
            style = MaterialTheme.typography.bodyMedium,
            fontFamily = if (monospace) FontFamily.Monospace else null,
        )
    }
}

/** Outlined card that holds a column of navigation rows. */
@Composable
internal fun ProfileNavigationGroup(content: @Composable ColumnScope.() -> Unit) {
    // White container, a 1 dp outline border and zero elevation give the flat outlined look that
    // ProfileInfoCard repeats.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = SignalCardShape,
        colors = CardDefaults.cardColors(containerColor = AppWhite),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        // The column has no padding or spacing, so the rows and dividers the caller places inside
        // sit flush from edge to edge of the card.
        Column(modifier = Modifier.fillMaxWidth(), content = content)
    }
}

/** A tappable row with icon, title, an optional current value and a chevron. */
@Composable
internal fun ProfileNavigationRow(
    title: String,
    icon: ImageVector,
    extraValue: String? = null,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the touch area and ripple cover the padded area as well.
    // The 52 dp minimum height keeps a usable target even for a one-line title.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the title text next to it already names the
        // row for accessibility services.
        Icon(imageVector = icon, contentDescription = null, tint = action, modifier = Modifier.size(22.dp))
        // The title takes all the width left after the icon, the optional value and the chevron,
        // so a long title is cut to one line with an ellipsis while those keep their size.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The value is drawn only when it is non-null. An empty string still adds a Text and its
        // 12 dp gap.
        extraValue?.let {
            Text(text = it, color = appMuted, style = MaterialTheme.typography.bodyMedium)
        }
        // The chevron is decorative only; the whole row is the click target.
        Icon(imageVector = Icons.Outlined.ChevronRight, contentDescription = null, tint = appMuted)
    }
}

/** Centered title and body, with a retry button when onAction is given. */
@Composable
internal fun ProfileEmptyState(
    title: String,
    body: String,
    onAction: (() -> Unit)? = null,
) {
    // Centred column; the 8 dp spacing separates title, body and the optional button evenly.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp, horizontal = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(text = body, style = MaterialTheme.typography.bodyMedium, color = appMuted)
        // With no onAction, the empty state is purely informational and has no button.
        if (onAction != null) {
            // The 48 dp minimum height keeps the button a comfortable touch target.
            OutlinedButton(onClick = onAction, modifier = Modifier.heightIn(min = 48.dp)) {
                // The button's label comes from RetryButtonLabel, invoked in the button's row
                // scope, rather than being set here.
                with(RetryButtonLabel) { invoke() }
            }
        }
    }
}

/** Outlined card for the info pages. */
@Composable
internal fun ProfileInfoCard(content: @Composable ColumnScope.() -> Unit) {
    // Same card look as ProfileNavigationGroup, but the inner column adds vertical padding and
    // spacing, because info rows are stacked without dividers.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = SignalCardShape,
        colors = CardDefaults.cardColors(containerColor = AppWhite),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        // The 8 dp vertical padding plus 4 dp spacing sets the gaps between info rows. Horizontal
        // insets come from each row's own 12 dp padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            content = content,
        )
    }
}

/** Label above value, with an optional leading icon. Text keys are looked up with t(). */
@Composable
internal fun ProfileInfoRow(
    label: String,
    value: String,
    icon: ImageVector? = null,
) {
    // The 12 dp horizontal padding matches ProfileInfoText, so rows and paragraphs in the same
    // card line up.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Without an icon, the Row has only one child, so no 12 dp gap appears and the label
        // starts at the padding edge.
        icon?.let { Icon(imageVector = it, contentDescription = null, tint = action, modifier = Modifier.size(20.dp)) }
        // weight(1f) gives the text column all the width left after the optional icon, so long
        // values wrap instead of overflowing.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Only the label goes through t(). The value is shown exactly as passed, so callers
            // must supply final text for it.
            Text(text = label.t(), style = MaterialTheme.typography.labelMedium, color = appMuted)
            Text(text = value, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** A paragraph of text; a text key is looked up with t(). */
@Composable
internal fun ProfileInfoText(text: String) {
    // The text goes through t() and gets the same 12 dp horizontal inset as ProfileInfoRow, so
    // paragraphs align with rows in an info card.
    Text(
        text = text.t(),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * A sub-page with a back row above its content. fullScroll makes the whole content scroll; without
 * it the content gets the remaining height (for example a web page that scrolls itself).
 */
@Composable
internal fun ProfileSubviewPage(
    title: String,
    backLabel: String,
    onBack: () -> Unit,
    fullScroll: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The page fills the space it is given; the back row and title take their natural height, and
    // the content column gets the rest.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The back control is an icon button followed by the muted back label, both on one centred
        // row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                // The translated back label serves as the icon's accessibility description and, on
                // the next line, as its visible text.
                Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = backLabel.t())
            }
            Text(text = backLabel.t(), style = MaterialTheme.typography.labelLarge, color = appMuted)
        }
        // The title also goes through t(), so callers may pass either a key or ready text.
        Text(text = title.t(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        // weight(1f) bounds the content to the height left under the header. Because
        // verticalScroll is applied after it, the scroll viewport is that bounded area. With
        // fullScroll false, content that scrolls itself, such as a lazy list, gets a finite
        // height. Placed inside verticalScroll instead, a lazy list would be measured with
        // unbounded height, which Compose rejects.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .then(if (fullScroll) Modifier.verticalScroll(rememberScrollState()) else Modifier),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/** Password input with a show/hide toggle. */
@Composable
internal fun ProfilePasswordField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    visible: Boolean,
    onToggleVisible: () -> Unit,
    enabled: Boolean,
) {
    // The field is fully controlled: it shows value and reports edits through onValueChange, so
    // the caller must store and pass back the text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            IconButton(onClick = onToggleVisible) {
                // The icon is drawn by ProfilePasswordFieldIcon from the current visibility.
                // Tapping only calls onToggleVisible, so visibility changes when the caller flips
                // visible.
                ProfilePasswordFieldIcon(isVisible = visible)
            }
        },
    )
}

/** Button content of the password change form. */
internal fun PasswordChangeButtonContent(passwordChangeLoading: Boolean): @Composable RowScope.() -> Unit = {
    PasswordChangeButtonLabel(passwordChangeLoading)
}

/** The languages the app offers, in the order they are listed. */
private val profileLanguageCodes = listOf(
    AppLanguageManager.DEFAULT_LANGUAGE,
    AppLanguageManager.LANGUAGE_RUSSIAN,
    AppLanguageManager.LANGUAGE_CHINESE_HK,
    AppLanguageManager.LANGUAGE_HINDI,
    AppLanguageManager.LANGUAGE_URDU,
    AppLanguageManager.LANGUAGE_ARABIC,
)

/** A language's name written in that language. */
internal fun profileNativeLanguage(language: String): String =
    when (AppLanguageManager.normalize(language)) {
        // The names are fixed strings rather than resources, so each language is listed in its own
        // script whatever the app language is. The input is normalized first, and any value that
        // matches none of these five shows English.
        AppLanguageManager.LANGUAGE_RUSSIAN -> "Русский"
        AppLanguageManager.LANGUAGE_CHINESE_HK -> "中文（香港）"
        AppLanguageManager.LANGUAGE_HINDI -> "हिन्दी"
        AppLanguageManager.LANGUAGE_URDU -> "اردو"
        AppLanguageManager.LANGUAGE_ARABIC -> "العربية"
        else -> "English"
    }

/**
 * Unlike profileNativeLanguage, this does not normalize its input; it is fed the canonical codes
 * from profileLanguageCodes. The resource it returns is shown in the current app language, beneath
 * the native name.
 */
private fun profileLanguageLabel(language: String): Int = when (language) {
    AppLanguageManager.LANGUAGE_RUSSIAN -> R.string.profile_language_russian
    AppLanguageManager.LANGUAGE_CHINESE_HK -> R.string.profile_language_chinese_hk
    AppLanguageManager.LANGUAGE_HINDI -> R.string.profile_language_hindi
    AppLanguageManager.LANGUAGE_URDU -> R.string.profile_language_urdu
    AppLanguageManager.LANGUAGE_ARABIC -> R.string.profile_language_arabic
    else -> R.string.profile_language_english
}

/** Radio list of the app languages; picking the current one sends nothing. */
@Composable
internal fun ProfileLanguageChoices(
    selected: String,
    onChangeLanguage: (String) -> Unit,
) {
    // Normalizing the selected value lets a differently written code still mark the right radio
    // and still count as current in the click check below.
    val current = AppLanguageManager.normalize(selected)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Heading and subtitle sit above the card, inside the same 4 dp-spaced column.
        ProfileSectionLabel(stringResource(R.string.profile_language_title))
        Text(
            text = stringResource(R.string.profile_language_subtitle),
            style = MaterialTheme.typography.bodySmall,
            color = appMuted,
        )
        // The rows sit in one outlined card, in the order of profileLanguageCodes, with no
        // dividers between them.
        ProfileNavigationGroup {
            profileLanguageCodes.forEach { code ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp)
                        .selectable(
                            selected = code == current,
                            role = Role.RadioButton,
                            onClick = { if (code != current) onChangeLanguage(code) },
                        )
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The radio has no click handler of its own, so the row's selectable handles
                    // the tap and, with Role.RadioButton, presents the whole row as one radio item
                    // to accessibility services.
                    RadioButton(selected = code == current, onClick = null)
                    // Two lines per row: the native name above, and below it the same language
                    // named in the current app language.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = profileNativeLanguage(code), style = MaterialTheme.typography.bodyLarge)
                        Text(
                            text = stringResource(profileLanguageLabel(code)),
                            style = MaterialTheme.typography.bodySmall,
                            color = appMuted,
                        )
                    }
                }
            }
        }
    }
}

/** A document: title, date line, then each section's heading and text. */
@Composable
internal fun EditorialScreenContent(
    title: String,
    sections: List<EditorialSection>,
    lastUpdated: String,
) {
    // Every line is a direct child of this column, so the 10 dp spacing separates headings from
    // their bodies as much as it separates sections. With three sections there are eight children
    // and seven 10 dp gaps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Title and lastUpdated are shown exactly as passed, without any lookup through t().
        Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(text = lastUpdated, style = MaterialTheme.typography.bodySmall, color = appMuted)
        // Sections are drawn in list order, each as its heading followed by its body. An empty
        // list leaves only the title and date line.
        sections.forEach { section ->
            Text(text = section.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Text(text = section.body, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * About section: app version, the privacy policy page, and the in-app policy texts, each opened
 * below its row by a tap and closed by a second tap.
 */
@Composable
internal fun ProfileAbout(onOpenPrivacy: () -> Unit) {
    // rememberSaveable keeps the open document's key across configuration changes and saved-state
    // restore. Null means no document is open.
    var openDocument by rememberSaveable { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        ProfileSectionLabel(stringResource(R.string.profile_screen_about))
        // The version comes straight from the build configuration, shown in monospace like other
        // identifiers.
        ProfileDetailLine(
            label = stringResource(R.string.profile_app_version_value),
            value = BuildConfig.VERSION_NAME,
            monospace = true,
        )
        ProfileNavigationGroup {
            // This row leaves the section through onOpenPrivacy, while the rows below open their
            // texts in place.
            ProfileNavigationRow(
                title = stringResource(R.string.privacy_policy),
                icon = Icons.Outlined.Policy,
                onClick = onOpenPrivacy,
            )
            // Each triple holds the key stored in openDocument, the row title taken from the
            // document constants, and the row icon.
            listOf(
                Triple("privacy", privacyPolicy, Icons.Outlined.Description),
                Triple("terms", termsAndConditions, Icons.Outlined.Gavel),
                Triple("copyright", copyrightNotice, Icons.Outlined.Copyright),
            ).forEach { (key, title, icon) ->
                HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                // A tap on the open row closes it, and a tap on any other row switches to that
                // one, so at most one document shows. For example, with privacy open, tapping
                // terms sets the key to terms.
                ProfileNavigationRow(
                    title = title,
                    icon = icon,
                    onClick = { openDocument = if (openDocument == key) null else key },
                )
            }
        }
        // The open document is drawn under the whole navigation group, not inside it. A null key
        // matches no branch, so nothing is drawn.
        when (openDocument) {
            "privacy" -> ComposableSingletonsProfileDestinationsKt.privacyPolicyDocument()
            "terms" -> ComposableSingletonsProfileDestinationsKt.termsAndConditionsDocument()
            "copyright" -> ComposableSingletonsProfileDestinationsKt.copyrightNoticeDocument()
        }
    }
}
