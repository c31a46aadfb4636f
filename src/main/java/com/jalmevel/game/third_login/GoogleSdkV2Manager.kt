/*
 * Signs a user in with a Google ID token through Credential Manager and passes the result to the
 * caller as a ThirdLoginInfo. auth builds a request for the client id from webId and runs it on a
 * single-thread executor. Both outcomes are posted to the main thread: a password or custom
 * credential becomes a ThirdLoginInfo, and anything else shows a data-error toast. When no
 * credential is available, the one-shot mNoCredential hook runs instead of an error toast and is
 * then cleared. The credentialManager field is created lazily and set to null after each auth
 * outcome and after a successful logOut, so the next call makes a new one.
 */
package com.jalmevel.game.third_login

import android.content.Context
import android.os.CancellationSignal
import android.util.Log
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.context.AppContext
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.utils.LogUtils
import java.util.concurrent.Executors

class GoogleSdkV2Manager private constructor() {

    /**
     * One-shot fallback for the no-credential case; onGoogleSignIn invokes it and clears it, so a
     * caller must assign it again before each auth that should fall back.
     */
    var mNoCredential: (() -> Unit)? = null

    companion object {
        private var mInstance: GoogleSdkV2Manager? = null
        fun getInstance(): GoogleSdkV2Manager {
            // Returns the cached instance, creating and storing it on the first call.
            return mInstance ?: GoogleSdkV2Manager().apply { mInstance = this }
        }

        private const val TAG = "GoogleSdkV2Manager"
    }

    private var credentialManager: CredentialManager? = null
    /**
     * Credential Manager delivers the callbacks for both auth and logOut on this thread, so they
     * never run in parallel with each other.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private fun createThirdLoginInfoFromCustomCredential(credential: CustomCredential): ThirdLoginInfo? {
        return try {
            // createFrom parses the credential's data bundle and throws if it does not hold a
            // Google ID token; the catch turns that into null, so auth shows the data-error toast.
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            // The ID token goes in the second field and the display name, or an empty string if
            // there is none, in the fourth; the third is left empty.
            ThirdLoginInfo("google_v2", googleIdTokenCredential.idToken, "", googleIdTokenCredential.displayName.orEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun handleOnException(mContext: Context, e: GetCredentialException) {
        try {
            val errorMessage = e.message.orEmpty()
            // Both the exception type and the message text are checked. With no credential the
            // legacy sign-in takes over; any other error shows the failure toast.
            if (errorMessage.contains("No credentials available") || e is NoCredentialException) {
                onGoogleSignIn()
            } else {
                ToastView.toastInfo(AppContext.context, AppContext.context.getString(R.string.agent_login_auth_failure).tr())
            }
            // These logs run after either branch, so both the fallback case and the toast case are
            // recorded.
            LogUtils.d(TAG, "errorMessage ${e.errorMessage}")
            LogUtils.d(TAG, "type ${e.type}")
        } catch (e: Exception) {
            e.printStackTrace()
            ToastView.toastInfo(AppContext.context, AppContext.context.getString(R.string.agent_login_auth_failure).tr())
        }
    }

    /**
     * Returns null for any credential type other than password or custom, which auth reports with
     * the data-error toast.
     */
    private fun handleOnResult(result: GetCredentialResponse): ThirdLoginInfo? {
        return when (val credential = result.credential) {
            is PasswordCredential -> {
                // A password credential has no display name; its password is not sent.
                ThirdLoginInfo("google_v2", credential.id, "", "")
            }

            is CustomCredential -> {
                createThirdLoginInfoFromCustomCredential(credential)
            }

            else -> {
                null
            }
        }
    }

    /**
     * Runs in place of an error toast when no credential exists.
     */
    private fun onGoogleSignIn() {
        mNoCredential?.invoke()
        mNoCredential = null
    }

    private fun webId(): String {
        // Debug builds take the id from Agent.getGoogleClientId. Other builds read it from the
        // configurator's gameApiUrl, or use an empty string if that config or its id is null,
        // which makes isEnabled false.
        return if (Agent.isDebug()) Agent.getGoogleClientId() else Agent.configurator.gameApiUrl?.googleClientId ?: ""
    }

    fun auth(mContext: Context, callback: ((ThirdLoginInfo) -> Unit)) {
        if (credentialManager == null) {
            credentialManager = CredentialManager.create(mContext)
        }
        // Filtering is off, so any Google account on the device can be offered, not only accounts
        // that signed in before; auto-select lets the system pick a single matching account
        // without a chooser.
        val googleIdOption: GetGoogleIdOption =
            GetGoogleIdOption
                .Builder()
                .setFilterByAuthorizedAccounts(false)
                .setAutoSelectEnabled(true)
                .setServerClientId(
                    webId()
                ).build()
        // Create the Credential Manager request
        val request: GetCredentialRequest =
            GetCredentialRequest
                .Builder()
                .addCredentialOption(googleIdOption)
                .build()
        val cancellationSignal = CancellationSignal()
        // The listener does nothing and the signal is never cancelled, so each request runs until
        // Credential Manager answers.
        cancellationSignal.setOnCancelListener {}
        // Callbacks arrive on the manager's single-thread executor, so handling is posted to the
        // main thread, where the toasts and the caller's callback run.
        credentialManager?.getCredentialAsync(
            mContext,
            request,
            cancellationSignal,
            executor,
            object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                override fun onResult(result: GetCredentialResponse) {
                    // Dropping the manager makes the next auth create a new one bound to the
                    // context passed in then.
                    credentialManager = null
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        // The callback runs only when handleOnResult gives a non-null info; a null
                        // result falls through to the data-error toast.
                        handleOnResult(result)?.also { callback.invoke(it) }
                            ?: run {
                                ToastView.toastInfo(AppContext.context, AppContext.context.getString(R.string.agent_data_exception).tr())
                            }
                    }
                }

                override fun onError(e: GetCredentialException) {
                    credentialManager = null
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        handleOnException(mContext, e)
                    }
                }
            }
        )
    }

    /**
     * Google login counts as available only when webId yields a non-empty client id.
     */
    fun isEnabled(): Boolean {
        return webId().isNotEmpty()
    }

    fun logOut(mContext: Context) {
        if (credentialManager == null) {
            credentialManager = CredentialManager.create(mContext)
        }
        val clearCredentialRequest = ClearCredentialStateRequest()
        // Create a CancellationSignal
        val cancellationSignal = CancellationSignal()
        credentialManager?.clearCredentialStateAsync(
            clearCredentialRequest,
            cancellationSignal,
            executor,
            object : CredentialManagerCallback<Void?, ClearCredentialException> {
                // Only logged; the manager is kept, so the next auth or logOut reuses it.
                override fun onError(e: ClearCredentialException) {
                    Log.d(TAG, "onError: $e")
                }

                override fun onResult(result: Void?) {
                    credentialManager = null
                }
            }
        )
    }
}
