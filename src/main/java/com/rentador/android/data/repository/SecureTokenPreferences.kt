/*
 * Opens the encrypted token preferences, and if the stored data turns out to be undecryptable,
 * deletes the file once and opens it again. create builds an EncryptedSharedPreferences opener
 * with an AES-256-GCM master key and passes it, together with context deletion, to openRecovering.
 * openRecovering uses isUnreadableCiphertext to choose between rethrowing and resetting. An open
 * counts as successful only after every entry has been read.
 */
package com.rentador.android.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.io.CharConversionException
import java.io.IOException
import java.security.GeneralSecurityException
import javax.crypto.AEADBadTagException

internal object SecureTokenPreferences {
    const val PREFS_NAME = "secure_tokens"

    fun create(context: Context): SharedPreferences {
        val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        return openRecovering(
            open = {
                EncryptedSharedPreferences.create(
                    PREFS_NAME,
                    masterKey,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            },
            deletePreferences = context::deleteSharedPreferences
        )
    }

    /**
     * Only errors classed as unreadable ciphertext lead to a reset. Any other error, or a failure
     * of the second open, reaches the caller, and a deletion that returns false raises an
     * IOException that wraps the original error.
     */
    internal fun openRecovering(
        open: () -> SharedPreferences,
        deletePreferences: (String) -> Boolean
    ): SharedPreferences {
        return try {
            openAndValidate(open)
        } catch (error: Exception) {
            if (!error.isUnreadableCiphertext()) throw error
            if (!deletePreferences(PREFS_NAME)) {
                throw IOException("Unable to reset unreadable token preferences", error)
            }
            openAndValidate(open)
        }
    }

    private fun openAndValidate(open: () -> SharedPreferences): SharedPreferences {
        // Reading all entries forces every stored key and value to be decrypted, so corrupted data
        // fails here rather than on a later read.
        return open().also { it.all }
    }

    // Recognizes the failures raised when stored keysets or values can no longer be decrypted.
    private fun Exception.isUnreadableCiphertext(): Boolean =
        when (this) {
            is AEADBadTagException -> true
            is CharConversionException ->
                message.orEmpty().startsWith("can't read keyset;")
            is IOException -> generateSequence<Class<*>>(javaClass) { it.superclass }.any {
                // Walks the class and its superclasses comparing names, so subclasses of the
                // shaded protobuf exception also count.
                it.name == PROTOBUF_INVALID_PROTOCOL_BUFFER_EXCEPTION
            }
            is GeneralSecurityException ->
                javaClass == GeneralSecurityException::class.java &&
                    message in KEYSET_ERROR_MESSAGES
            is SecurityException ->
                (
                    cause is AEADBadTagException ||
                        cause?.javaClass == GeneralSecurityException::class.java
                    ) &&
                    (
                        message.orEmpty().startsWith(DECRYPT_KEY_FAILURE) ||
                            message.orEmpty().startsWith(DECRYPT_VALUE_FAILURE)
                        )
            is IllegalArgumentException -> message == BAD_BASE_64_MESSAGE
            else -> false
        }

    private const val PROTOBUF_INVALID_PROTOCOL_BUFFER_EXCEPTION =
        "com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException"

    /**
     * A SecurityException counts only when its message starts with one of these prefixes and its
     * cause is an AEADBadTagException or a plain GeneralSecurityException.
     */
    private const val DECRYPT_KEY_FAILURE = "Could not decrypt key."
    private const val DECRYPT_VALUE_FAILURE = "Could not decrypt value."
    private const val BAD_BASE_64_MESSAGE = "bad base-64"
    /**
     * A plain GeneralSecurityException counts only with one of these exact messages, and its
     * subclasses never match.
     */
    private val KEYSET_ERROR_MESSAGES = setOf(
        "empty keyset",
        "invalid keyset",
        "invalid keyset, corrupted key material"
    )
}
