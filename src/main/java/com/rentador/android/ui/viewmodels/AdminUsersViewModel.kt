/*
 * Holds the state of the staff-user admin screen and runs its list, create, update and delete
 * calls against ApiService, publishing everything through one StateFlow of AdminUsersUiState. Each
 * public action launches a coroutine in viewModelScope and checks its input locally before any
 * network call. After a successful call the cached users list is patched in place rather than
 * reloaded. Unsuccessful responses set errorMessage directly, while thrown exceptions go through
 * handleError, which maps HTTP 401 to AuthRepository.handleUnauthorized and other errors to a
 * readable message.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.model.User
import com.rentador.android.data.model.UserRole
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.CreateUserRequest
import com.rentador.android.data.network.UpdateUserRequest
import com.rentador.android.data.repository.AuthRepository
import com.rentador.android.util.PasswordValidator
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

@HiltViewModel
class AdminUsersViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository,
) : ViewModel() {
    /**
     * Only this class writes the state; the UI reads the read-only uiState view. Every update
     * replaces the whole value with a copy, so fields that are not named keep their previous
     * values.
     */
    private val _uiState = MutableStateFlow(AdminUsersUiState())
    val uiState: StateFlow<AdminUsersUiState> = _uiState.asStateFlow()

    // Prefers the "message" field of the error body, then the HTTP status message, then the default.
    private fun parseHttpErrorMessage(error: HttpException, defaultMessage: String): String {
        // Uses the HTTP status message if it is non-blank, otherwise the default; for example, an
        // empty status message yields defaultMessage.
        val fallback = error.message()?.ifBlank { defaultMessage } ?: defaultMessage
        // OkHttp's errorBody().string() consumes the body, so it is read once here and reused
        // below.
        val body = error.response()?.errorBody()?.string()
        if (body.isNullOrBlank()) return fallback
        return try {
            // A missing or JSON-null "message" and a blank one such as {"message":""} all give the
            // fallback. A body that is not a JSON object makes JSONObject throw, which is caught
            // below.
            JSONObject(body).let { if (it.isNull("message")) fallback else it.optString("message", fallback) }.ifBlank { fallback }
        } catch (e: Exception) {
            fallback
        }
    }

    fun load(force: Boolean = false) {
        val current = _uiState.value
        // Skips while a load is in progress, and skips when users are already cached unless force
        // is true; load() on a filled list does nothing, while load(true) refetches.
        if (current.isLoading || (!force && current.users.isNotEmpty())) return
        viewModelScope.launch {
            // Clears errorMessage but keeps any successMessage.
            _uiState.value = current.copy(isLoading = true, errorMessage = null)
            try {
                val response = apiService.getUsers(true, "staff")
                _uiState.value =
                    if (response.success) {
                        // Built from the latest state, so a successMessage that existed before
                        // loading stays visible. The failure branch below clears it.
                        _uiState.value.copy(
                            users = response.users,
                            isLoading = false,
                            errorMessage = null,
                        )
                    } else {
                        _uiState.value.copy(
                            isLoading = false,
                            errorMessage = "Failed to load users",
                            successMessage = null,
                        )
                    }
            } catch (error: Throwable) {
                // handleError also resets isLoading to false, so an exception ends the loading
                // state.
                handleError(error)
            }
        }
    }

    fun clearStatus() {
        _uiState.value = _uiState.value.copy(errorMessage = null, successMessage = null)
    }

    fun createUser(username: String, email: String, role: UserRole, isActive: Boolean, password: String) {
        viewModelScope.launch {
            // The dealer role is rejected before validation or any request is made.
            if (role == UserRole.DEALER) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = "Dealer accounts are managed in Dealers tab.",
                    successMessage = null,
                )
                return@launch
            }
            val safeUsername = username.trim()
            val safeEmail = email.trim()
            // The trimmed username and email are passed to the validator. The result is only
            // consulted after the empty-field check, so empty fields are reported first.
            val passwordValidation = PasswordValidator.validate(password, listOf(safeUsername, safeEmail))
            if (safeUsername.isEmpty() || safeEmail.isEmpty()) {
                _uiState.value = _uiState.value.copy(errorMessage = "Please fill in all required fields.", successMessage = null)
                return@launch
            }
            if (!passwordValidation.isValid) {
                _uiState.value = _uiState.value.copy(errorMessage = passwordValidation.errors.joinToString(" "), successMessage = null)
                return@launch
            }

            // runCatching turns thrown network and HTTP errors into handleError. Because it is
            // inline, return@launch inside it ends the whole coroutine.
            runCatching {
                val response = apiService.createUser(
                    CreateUserRequest(
                        username = safeUsername,
                        email = safeEmail,
                        password = password,
                        role = role.name.lowercase(Locale.ROOT),
                        isActive = isActive,
                    ),
                )
                val createdUser = response.user
                // A success flag without a returned user counts as a failure, since there is
                // nothing to add to the list.
                if (!response.success || createdUser == null) {
                    _uiState.value = _uiState.value.copy(
                        errorMessage = response.message.ifBlank { "Failed to create user" },
                        successMessage = null,
                    )
                    return@launch
                }
                // The created user is appended to the end of the cached list without a reload.
                _uiState.value = _uiState.value.copy(
                    users = _uiState.value.users + createdUser,
                    errorMessage = null,
                    successMessage = response.message.ifBlank { "User created" },
                )
            }.onFailure { handleError(it) }
        }
    }

    fun updateUser(user: User, email: String, role: UserRole, isActive: Boolean, password: String?) {
        viewModelScope.launch {
            if (role == UserRole.DEALER) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = "Dealer role cannot be set in staff users tab.",
                    successMessage = null,
                )
                return@launch
            }
            val safeEmail = email.trim()
            // A null or blank password, for example "   ", means the password is left unchanged
            // and not validated.
            val targetPassword = password?.takeIf { it.isNotBlank() }
            if (safeEmail.isEmpty()) {
                _uiState.value = _uiState.value.copy(errorMessage = "Email is required.", successMessage = null)
                return@launch
            }
            if (targetPassword != null) {
                // The username is not editable here, so the stored user.username is checked along
                // with the new email.
                val passwordValidation = PasswordValidator.validate(
                    targetPassword,
                    listOf(user.username, safeEmail),
                )
                if (!passwordValidation.isValid) {
                    _uiState.value = _uiState.value.copy(
                        errorMessage = passwordValidation.errors.joinToString(" "),
                        successMessage = null,
                    )
                    return@launch
                }
            }

            runCatching {
                // Only fields that differ from the current user are sent.
                val response = apiService.updateUser(
                    user.id,
                    UpdateUserRequest(
                        email = safeEmail.takeIf { it != user.email },
                        role = role.name.lowercase(Locale.ROOT).takeIf { role != user.role },
                        isActive = isActive.takeIf { it != user.isActive },
                        password = targetPassword,
                    ),
                )
                if (!response.success) {
                    _uiState.value = _uiState.value.copy(
                        errorMessage = response.message.ifBlank { "Failed to update user" },
                        successMessage = null,
                    )
                    return@launch
                }
                // If the server returns no user, a local copy is built from the submitted email,
                // role and active flag.
                val updatedUser = response.user ?: user.copy(email = safeEmail, role = role, isActive = isActive)
                // Replaces the entry with the same id. If no entry matches, the list is unchanged.
                _uiState.value = _uiState.value.copy(
                    users = _uiState.value.users.map { existing -> if (existing.id == user.id) updatedUser else existing },
                    errorMessage = null,
                    successMessage = response.message.ifBlank { "User updated" },
                )
            }.onFailure { handleError(it) }
        }
    }

    fun deleteUser(userId: String) {
        viewModelScope.launch {
            runCatching {
                val response = apiService.deleteUser(userId)
                // The list is only changed when the server reports success.
                if (!response.success) {
                    _uiState.value = _uiState.value.copy(
                        errorMessage = response.message.ifBlank { "Failed to delete user" },
                        successMessage = null,
                    )
                    return@launch
                }
                // Removes every cached entry with this id.
                _uiState.value = _uiState.value.copy(
                    users = _uiState.value.users.filterNot { it.id == userId },
                    errorMessage = null,
                    successMessage = response.message.ifBlank { "User deleted" },
                )
            }.onFailure { handleError(it) }
        }
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }

    private fun handleError(error: Throwable) {
        // This is a plain function but must call the suspend handleUnauthorized, so it starts its
        // own coroutine. The state is written after that call returns.
        viewModelScope.launch {
            val message = when (error) {
                is HttpException -> {
                    // A 401 first lets AuthRepository handle the lost session, then shows a fixed
                    // message instead of the body's message.
                    if (error.code() == 401) {
                        handleUnauthorized()
                        "Session expired. Please sign in again."
                    } else {
                        parseHttpErrorMessage(error, "Unexpected error")
                    }
                }
                is IOException -> "Network error. Please try again."
                else -> error.message ?: "Unexpected error"
            }
            // Every error path clears isLoading and successMessage, so a stale success note never
            // sits next to an error.
            _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = message, successMessage = null)
        }
    }
}
