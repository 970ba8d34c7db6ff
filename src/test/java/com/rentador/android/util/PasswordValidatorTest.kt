/*
 * Checks PasswordValidator: a password needs at least eight characters and must not contain any of
 * the account's identifiers, compared ignoring case and surrounding spaces.
 */
package com.rentador.android.util

import com.rentador.android.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The rules a new password must meet before the app sends it. */
@RunWith(AppTestRunner::class)
class PasswordValidatorTest {
    @Test fun aPasswordNeedsEightCharactersAndNoneOfTheAccountsIdentifiers() {
        // Null and blank identifiers are ignored.
        assertTrue(PasswordValidator.validate("Harbour#2031", listOf("dealer", null, " ")).isValid)
        assertFalse(PasswordValidator.validate("Sh0rt#1").isValid)
        assertFalse(PasswordValidator.validate("MyDEALERkey#9", listOf("dealer")).isValid)
        assertFalse(PasswordValidator.validate("x dealer@rentador.test", listOf(" dealer@rentador.test ")).isValid)
        // dealer breaks both rules, with only six characters and the identifier itself inside, so
        // two errors are reported.
        assertEquals(2, PasswordValidator.validate("dealer", listOf("Dealer")).errors.size)
    }
}
