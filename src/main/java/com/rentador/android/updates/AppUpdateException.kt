/*
 * Exception that tags a failure with an AppUpdateErrorKind, alongside its message and optional
 * cause.
 */
package com.rentador.android.updates

class AppUpdateException(
    val kind: AppUpdateErrorKind,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
