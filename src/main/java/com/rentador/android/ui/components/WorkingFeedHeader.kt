/*
 * Compose UI pieces for the top of a feed screen: a header row, a close button and a search field.
 * The User-based header picks a display name, turns it into initials through buildDealerInitials
 * and passes them to the initials-based overload, which does all the layout. That layout is a back
 * arrow or logo, a fixed text label, a divider, a title that shrinks to fit, an optional action
 * and a profile badge, with sizes adjusted to the available width and the system font scale. The
 * search field keeps its own focus flag for the border colour and also reports focus to the
 * caller, while the caller owns the query text and clearing.
 */
package com.rentador.android.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rentador.android.R
import com.rentador.android.data.model.User
import com.rentador.android.ui.util.buildDealerInitials

/**
 * Picks the name in this order: company name, then dealer name, then display name, each skipped
 * when blank. After those it uses the username as it is, and finally an empty string. Example: a
 * blank company name with dealer name "Ann Smith" yields "Ann Smith". A null user yields "", so
 * the badge then depends on what buildDealerInitials returns for empty input and on whether
 * onProfileClick is set.
 */
@Composable
fun WorkingFeedHeader(
    title: String,
    user: User?,
    onProfileClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    leadingAction: (@Composable () -> Unit)? = null,
    onBack: (() -> Unit)? = null
) {
    val profile = user?.dealerProfile
    val name = profile?.companyName?.takeIf { it.isNotBlank() }
        ?: profile?.dealerName?.takeIf { it.isNotBlank() }
        ?: user?.displayName?.takeIf { it.isNotBlank() }
        ?: user?.username
        ?: ""

    // Delegates so that both overloads share one layout.
    WorkingFeedHeader(
        title = title,
        initials = buildDealerInitials(name),
        onProfileClick = onProfileClick,
        modifier = modifier,
        leadingAction = leadingAction,
        onBack = onBack
    )
}

@Composable
fun WorkingFeedHeader(
    title: String,
    initials: String,
    onProfileClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    leadingAction: (@Composable () -> Unit)? = null,
    onBack: (() -> Unit)? = null
) {
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
    ) {
        // maxWidth here is measured after the 12dp horizontal padding. A 360dp-wide screen
        // therefore gives 336dp, which counts as compact.
        val compact = maxWidth < 340.dp
        // The tighter leading sizes apply only when an extra action competes for room and the
        // user's font scale is above 1.15. At scale 1.3, for example, the logo is 20dp, the spacer
        // 4dp, the label 9sp and the divider padding 4dp.
        val useCompactLeading = leadingAction != null && LocalDensity.current.fontScale > 1.15f

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When a back handler is given, the arrow replaces both the logo and its spacer. Its
            // null contentDescription gives it no spoken label.
            if (onBack != null) {
                IconButton(
                    onClick = onBack,
                    content = {
                        Icon(
                            Icons.Default.ArrowBack,
                            contentDescription = null
                        )
                    }
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.app_logo),
                    contentDescription = null,
                    modifier = Modifier.size(if (useCompactLeading) 20.dp else 24.dp)
                )
                Spacer(Modifier.width(if (useCompactLeading) 4.dp else 8.dp))
            }
            // The compact-leading size takes priority over the narrow-width size, so the label is
            // 9sp, 12sp or 14sp in that order of checks.
            Text(
                text = "WatchSource",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = if (useCompactLeading) 9.sp else if (compact) 12.sp else 14.sp,
                lineHeight = 20.sp,
                maxLines = 1
            )
            // Thin vertical divider, 1dp by 16dp, drawn in the outline colour.
            Box(
                modifier = Modifier
                    .padding(horizontal = if (useCompactLeading) 4.dp else if (compact) 7.dp else 9.dp)
                    .width(1.dp)
                    .height(16.dp)
                    .background(MaterialTheme.colorScheme.outline)
            )
            // weight(1f) lets Row measure the unweighted items first, including the action and the
            // badge. The title then gets whatever width is left.
            BoxWithConstraints(modifier = Modifier.weight(1f)) {
                val titleFontSize = if (compact) 14.sp else 16.sp
                val baseStyle = MaterialTheme.typography.titleSmall.copy(
                    fontSize = titleFontSize,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 22.sp
                )
                // Shrink the title to fit the available width, but not below 12sp
                val measured = rememberTextMeasurer().measure(
                    title,
                    baseStyle,
                    softWrap = false,
                    maxLines = 1
                )
                // Worked example: 200px available and a title 300px wide at 16sp give scale
                // 198/300 = 0.66 and 10.56sp. That is clamped to 12sp, and because the unclamped
                // size is under 12, the title may wrap to two lines with an ellipsis. A 150px
                // title gives a scale above 1, which is capped at 1, so the title stays 16sp. The
                // coerceAtLeast calls avoid dividing by zero for an empty title and avoid negative
                // widths.
                val availableWidth = with(LocalDensity.current) { maxWidth.toPx() }
                val scale = ((availableWidth - 2f).coerceAtLeast(1f) /
                    measured.size.width.coerceAtLeast(1))
                    .coerceAtMost(1f)
                // This assumes text width grows roughly in proportion to font size, so scaling the
                // size by the width ratio should make the title fit.
                val scaledFontSize = (titleFontSize.value * scale).coerceAtLeast(12f).sp
                Text(
                    text = title,
                    style = baseStyle.copy(fontSize = scaledFontSize),
                    maxLines = if ((titleFontSize.value * scale) < 12f) 2 else 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // The optional action sits between the title and the profile badge.
            if (leadingAction != null) {
                leadingAction()
            }

            // stringResource is composable, so it is resolved here rather than inside the
            // non-composable semantics lambda.
            val profileContentDescription = stringResource(R.string.tab_profile)

            // The badge appears if there are initials or a click handler. With blank initials and
            // a handler, it is still shown.
            if (initials.isNotBlank() || onProfileClick != null) {
                UserVipHeader(
                    initials,
                    Modifier.semantics {
                        contentDescription = profileContentDescription
                    },
                    onProfileClick
                )
            }

        }
    }
}

/**
 * The 48dp size keeps a standard touch target around the 20dp icon. The enabled flag is passed
 * through to IconButton.
 */
@Composable
fun WorkingFeedCloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    IconButton(
        modifier = modifier.size(48.dp),
        onClick = onClick,
        enabled = enabled,
        content = {
            Icon(
                Icons.Default.Close,
                contentDescription = stringResource(R.string.close),
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
    )
}

@Composable
fun WorkingFeedSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    onClear: () -> Unit,
    onSearch: () -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // This local flag only chooses the border colour. It starts false and follows the
    // onFocusChanged modifier below.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)

    BasicTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .semantics { contentDescription = placeholder }
            .background(MaterialTheme.colorScheme.surfaceVariant, shape)
            .border(
                1.dp,
                if (focused) MaterialTheme.colorScheme.primary.copy(alpha = 0.35f)
                else MaterialTheme.colorScheme.outline.copy(alpha = 0.45f),
                shape
            )
            .onFocusChanged {
                // Focus is stored locally and forwarded to the caller on every change, so both
                // stay in step.
                focused = it.isFocused
                onFocusChanged(it.isFocused)
            },
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyMedium.copy(
            color = MaterialTheme.colorScheme.onSurface
        ),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.Search,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.width(10.dp))
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 10.dp)
                ) {
                    // The placeholder and innerTextField are stacked in the same Box. The
                    // placeholder is drawn only while the query is empty, so the two never show
                    // text at once.
                    if (query.isEmpty()) {
                        Text(
                            text = placeholder,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    innerTextField()
                }
                // onClear does not change the field itself, so the caller must reset query to ""
                // for the button to disappear. Without text, a 12dp spacer matches the 12dp start
                // padding.
                if (query.isNotEmpty()) {
                    IconButton(
                        modifier = Modifier.size(48.dp),
                        onClick = onClear,
                        content = {
                            Icon(
                                Icons.Default.Close,
                                contentDescription = stringResource(R.string.clear),
                                modifier = Modifier.size(16.dp),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    )
                } else {
                    Spacer(Modifier.width(12.dp))
                }
            }
        }
    )
}
