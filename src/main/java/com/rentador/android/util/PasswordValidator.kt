package com.rentador.android.util

/**
 * The password rules the app checks before it sends a new password: at least eight characters,
 * and none of the account's own identifiers (username, email, phone) inside it.
 */
object PasswordValidator {
    const val MIN_LENGTH = 8

    data class Result(val errors: List<String>) {
        val isValid: Boolean get() = errors.isEmpty()
    }

    /**
     * Blank indicators are skipped; the comparison ignores case.
     */
    fun validate(password: String, disallowedIndicators: List<String?> = emptyList()): Result {
        val errors = mutableListOf<String>()
        if (password.length < MIN_LENGTH) {
            errors += "Password must be at least $MIN_LENGTH characters."
        }
        if (disallowedIndicators.any { !it.isNullOrBlank() && password.contains(it.trim(), ignoreCase = true) }) {
            errors += "Password must not contain your username, email or phone number."
        }
        return Result(errors)
    }
}
