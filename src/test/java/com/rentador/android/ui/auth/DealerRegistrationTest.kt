/*
 * Takes a dealer through registration and the verification status screens on the real
 * MainActivity. createAndroidComposeRule launches the activity after NoCredentialProvider has
 * switched off the credential service. The licence upload works by registering a ContentProvider
 * authority and a byte stream with Robolectric, catching the ACTION_OPEN_DOCUMENT intent the app
 * starts and answering it with that URI. Each test checks both the screen and the server's user
 * records, and it moves the flow along by editing verification state directly on the server.
 */
package com.rentador.android.ui.auth

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import com.rentador.android.ui.MainActivity
import com.rentador.stub.obj
import com.rentador.stub.licenseBytes
import com.rentador.stub.reviewDealer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Dealer registration from the login screen, and the application status it leads to. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class DealerRegistrationTest {
    /**
     * Order 0, so the credential service is already off when the order 1 rule starts the activity.
     */
    @get:Rule(order = 0) val noCredentialProvider = NoCredentialProvider()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** A document provider standing in for the system file picker's result. */
    class LicenseProvider : ContentProvider() {
        // Only the authority registration matters. The bytes come from the stream registered on
        // the shadow resolver, so queries return null and writes change nothing.
        override fun onCreate() = true
        override fun getType(uri: Uri) = "application/pdf"
        // With no cursor, the name shown later (dealer-license.pdf) is not read from here, and it
        // differs from the URI's last segment.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** Fills the registration form, picking the licence through the document picker, and submits it. */
    private fun register(phone: String, password: String, company: String, email: String) {
        compose.onNodeWithText("Register as a dealer").performClick()
        compose.waitForText("Dealer registration")
        // Fields are addressed by position in the form's order: phone, password, company name,
        // email.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(phone)
        fields[1].performTextInput(password)
        fields[2].performTextInput(company)
        fields[3].performTextInput(email)
        // Brings Choose file on screen before pickLicence clicks it.
        compose.onNodeWithText("Choose file").performScrollTo()
        pickLicence()
        compose.onNodeWithText("Submit application").performScrollTo().performClick()
    }

    /** Picks a licence PDF through the document picker that "Choose file" opens. */
    private fun pickLicence() {
        // A content URI under a test authority; the provider makes it resolvable and the shadow
        // resolver serves its content.
        val licence = Uri.parse("content://com.rentador.android.test.license/license.pdf")
        Robolectric.setupContentProvider(LicenseProvider::class.java, licence.authority)
        // A minimal PDF body, which the resubmission test expects back byte for byte from the
        // server.
        shadowOf(compose.activity.contentResolver).registerInputStream(licence, "%PDF-1.4\n%%EOF\n".byteInputStream())
        compose.onNodeWithText("Choose file").performClick()
        // The shadow records the activity started for a result instead of opening a picker, and
        // the test reads that intent back.
        val picker = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        // Answers with RESULT_OK and the licence URI as the chosen document, as a real picker
        // would.
        shadowOf(compose.activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(licence))
        // The file counts as attached once its display name shows.
        compose.waitForText("dealer-license.pdf")
    }

    @Test fun registrationLeadsToTheApplicationStatus() {
        // The phone is a local number with spaces and a leading zero; the check below expects it
        // stored as +971 followed by the nine remaining digits.
        register("055 700 1122", "Sands#2024pass", "Desert Hours", "sami@desert.test")
        compose.waitForText("Registration received")
        val dealer = server.users.first { it["email"] == "sami@desert.test" }
        assertEquals("+971557001122", dealer["phone"])

        // The new dealer signs in and sees the application under review until it is approved.
        compose.onNodeWithText("Sign in").performScrollTo().performClick()
        // Signing in with the same nine digits without the leading zero must reach the new
        // account.
        compose.signIn("557001122", "Sands#2024pass")
        compose.waitForText("Application under review")
        compose.onNodeWithText("Desert Hours").assertExists()

        // Approval is written straight into the server's record; Check status re-reads it, and the
        // app moves on to Offers.
        dealer.obj("verification")["status"] = "approved"
        compose.onNodeWithText("Check status").performClick()
        compose.waitForText("Offers")
    }

    @Test fun aServerFieldErrorLandsOnItsField() {
        // The email already belongs to a seeded user, so the server answers with a field error.
        register("055 700 1122", "Sands#2024pass", "Desert Hours", "dealer@rentador.test")

        compose.waitForText("This email is already registered")
        // The error is set on the Email field's semantics and is absent from Company name.
        compose.onNode(hasSetTextAction() and hasText("Email")).assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
        compose.onNode(hasSetTextAction() and hasText("Company name")).assert(SemanticsMatcher.keyNotDefined(SemanticsProperties.Error))
        // No user exists with the new phone, so the refused registration left no partial account.
        assertEquals(null, server.users.firstOrNull { it["phone"] == "+971557001122" })
    }

    @Test fun aRejectedApplicationIsResubmittedWithANewLicence() {
        val nora = server.users.first { it["username"] == "newdealer" }
        // The seeded applicant is rejected on the server with a note that the status screen must
        // show after sign-in.
        server.reviewDealer(nora, approve = false, notes = "Licence copy is unreadable", actor = "user-admin")
        compose.signIn("newdealer", "NoraPass#2024")
        compose.waitForText("Application rejected")
        compose.onNodeWithText("Licence copy is unreadable").assertExists()
        compose.onNodeWithText("We are reviewing your dealer application", substring = true).assertDoesNotExist()

        pickLicence()
        compose.onNodeWithText("Resubmit application").performClick()
        compose.waitForText("Application under review")
        val verification = nora.obj("verification")
        // After resubmission the verification is pending again, its revision has advanced to
        // rev-2, and the stored licence bytes equal those the picker served.
        assertEquals(listOf("pending", "rev-2", "%PDF-1.4\n%%EOF\n"), listOf(verification["status"], verification["revision"], licenseBytes(nora)?.let(::String)))
    }
}
