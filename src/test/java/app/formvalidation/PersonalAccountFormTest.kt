package app.formvalidation

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import app.api.PasswordPolicyApi
import androidx.test.core.app.ApplicationProvider
import app.api.PersonalApi
import app.result.SuccessResult
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.GeneratedPassword
import di.HiltComponentHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import pamserver.StandInServer

/** The personal account form's server side (F7 save, F8 policy check) against the stand-in. */
@RunWith(PamTestRunner::class)
class PersonalAccountFormTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    private fun form(): PersonalViewModel {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.personalPreferencesProvider.get().personalPassphrase = "my personal passphrase"
        val services = component.retrofitServiceFactoryProvider.get()
        return PersonalViewModel(
            services.createService(PersonalApi::class.java) as PersonalApi, component.personalPreferencesProvider.get(),
            services.createService(PasswordPolicyApi::class.java) as PasswordPolicyApi, component.gsonUtilProvider.get(),
            component.productVersionCompatProvider.get(), SavedStateHandle(mapOf("category_id" to "1"))
        )
    }

    @Test
    fun aNewAccountIsSavedUnderItsCategory() = runBlocking {
        val viewModel = form()
        StandInServer.waitUntil { viewModel.fieldsState.value == NetworkState.SUCCESS }
        viewModel.fieldValues.putAll(mapOf("ACCOUNTNAME" to "mail", "USERNAME" to "me", "PASSWORD" to "s3cret!Word"))
        PersonalTaskLambda(viewModel).saveAccount()
        StandInServer.waitUntil { viewModel.saveState.value.let { it != NetworkState.NOTHING && it != NetworkState.LOADING } }
        assertEquals(NetworkState.SUCCESS, viewModel.saveState.value)
        val service = component.retrofitServiceFactoryProvider.get().createService(PersonalApi::class.java) as PersonalApi
        val accounts = service.getTelnoVanAccounts("my personal passphrase", "1", "accounts", 0, 50, "") as SuccessResult
        assertTrue(accounts.data.accounts.list.any { it.optString("ACCOUNTNAME") == "mail" })
    }

    @Test
    fun aPasswordIsCheckedAgainstThePolicy() {
        val viewModel = form()
        viewModel.generatePassword("short", "Strong", "PASSWORD")
        StandInServer.waitUntil { viewModel.generatedPassword.value?.second == NetworkState.FAILED }
        assertEquals("The password must have at least 12 characters.", viewModel.generatedPassword.value!!.second.message)
        viewModel.generatePassword("Long-enough-1", "Strong", "PASSWORD")
        StandInServer.waitUntil { viewModel.generatedPassword.value?.second == NetworkState.SUCCESS }
        assertEquals("PASSWORD", viewModel.generatedPassword.value!!.first)
    }

    @Test
    fun aPasswordIsGeneratedByThePickedPolicyForItsField() {
        val viewModel = form()
        StandInServer.waitUntil { viewModel.passwordPolicies.isNotEmpty() }
        viewModel.policyMap["password_PASSWORD"] = viewModel.passwordPolicies.first { it.defaultPolicy }.policyName
        viewModel.generateAndSendOTP(viewModel.policyMap["password_PASSWORD"]!!, "password_PASSWORD")
        StandInServer.waitUntil { viewModel.passwordResult.value is GeneratedPassword }
        val generated = viewModel.passwordResult.value as GeneratedPassword
        assertTrue(generated.viewTag!!.contains("password_PASSWORD"))
        assertTrue(generated.generatedPassword.length >= 12)
    }
}
