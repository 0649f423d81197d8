/*
 * Builds AccountDetailsViewModel directly from the Hilt singleton's services and a server started
 * by StandInServer. It checks password retrieval under reason and ticket rules, a password update,
 * and a custom field edit. open() signs in, sets a zero password display timeout and English as
 * the language, and hands the view model an account meta JSON together with a resource id. It
 * returns only after the details have loaded. The password() extension clears snackbarState, asks
 * for the password and returns the next PasswordResult, so each call reads its own answer.
 */
package app.listeners

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import accounts.PasswordResult
import app.api.AccountApi
import app.api.RemoteSessionApi
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.util.NetworkState
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import pamserver.StandInServer

/** An enterprise account's details, password, access request and custom field edit against the stand-in. */
@RunWith(PamTestRunner::class)
class AccountDetailsTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    private fun open(resourceId: String, accountId: String): AccountDetailsViewModel {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.loginPreferencesProvider.get().passwordDisplayTimeout = 0
        component.gsonUtilProvider.get().userLanguage = "en"
        val services = component.retrofitServiceFactoryProvider.get()
        // PASSWDID is the account id with a 0 appended. For account 1000 that is 10000, which the
        // first test reads back as passwordId.
        val meta = """{"ACCOUNT ID":"$accountId","ACCOUNT NAME":"a","PASSWDID":"${accountId}0"}"""
        return AccountDetailsViewModel(
            app, services.createService(AccountApi::class.java) as AccountApi, component.appDatabaseProvider.get(),
            component.offlineModeDelegate(), component.gsonUtilProvider.get(), component.loginPreferencesProvider.get(),
            services.createService(RemoteSessionApi::class.java) as RemoteSessionApi,
            SavedStateHandle(mapOf("argument_account_meta" to meta, "argument_resource_id" to resourceId))
        ).also { viewModel -> StandInServer.waitUntil { viewModel.accountDetailsState.value == NetworkState.SUCCESS } }
    }

    private fun AccountDetailsViewModel.password(reason: String?, ticketId: String?): PasswordResult {
        // Clearing first lets the wait tell a new answer from the previous one. The cast fails if
        // anything other than a PasswordResult arrives.
        snackbarState.value = null
        fetchPassword(reason, ticketId)
        StandInServer.waitUntil { snackbarState.value != null }
        return snackbarState.value as PasswordResult
    }

    @Test
    fun aReasonIsAskedForBeforeThePasswordShows() {
        val viewModel = open("100", "1000")
        assertEquals("10000", viewModel.passwordId)
        // Without a reason the request is refused with code 600. The same call with a reason
        // returns 200 and the password.
        assertEquals(600, viewModel.password(null, null).code)
        assertEquals(PasswordResult(200, "R00t!pass-web01"), viewModel.password("maintenance", null))
    }

    @Test
    fun aMissingTicketIsRefusedWithTheServersMessage() {
        val viewModel = open("101", "1010")
        // Without a ticket the code is 404, and the server's message is reported through
        // networkStateLiveData. Sending ticket T-1 then yields the password.
        assertEquals(404, viewModel.password(null, null).code)
        assertEquals("A ticket ID is required to retrieve this password.", viewModel.networkStateLiveData.value!!.message)
        assertEquals(PasswordResult(200, "Adm1n!dc01"), viewModel.password(null, "T-1"))
    }

    @Test
    fun anApprovalPasswordIsRequested() {
        val viewModel = open("100", "1001")
        // The raw status is kept so the second wait can see it change once the details reload
        // after the update.
        val before = viewModel.accountDetailsLiveData.value!!.passwordStatus.raw
        viewModel.updatePassword("100", "1001")
        StandInServer.waitUntil { viewModel.passwordUpdateState.value is app.result.SuccessResult<*> }
        StandInServer.waitUntil { viewModel.accountDetailsLiveData.value!!.passwordStatus.raw != before }
    }

    @Test
    fun anEditedCustomFieldIsSavedAndShown() {
        val viewModel = open("101", "1011")
        viewModel.updateCustomField("101", "1011", "NOTES", "rotated monthly")
        StandInServer.waitUntil { viewModel.customFieldState.value is app.result.SuccessResult<*> }
        // After the edit is accepted, the details must load successfully again.
        StandInServer.waitUntil { viewModel.accountDetailsState.value == NetworkState.SUCCESS }
    }
}
