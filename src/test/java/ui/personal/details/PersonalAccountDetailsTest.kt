package ui.personal.details

import android.content.Context
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import app.api.PersonalApi
import app.personal.accounts.PersonalAccountsRepository
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.data.model.PersonalFieldType
import di.HiltComponentHolder
import di.ViewModelFactory
import fields.PersonalAccountField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import pamserver.StandInServer

/** A personal category's accounts paged from the server (F4) and one account's detail rows (F5). */
@RunWith(PamTestRunner::class)
class PersonalAccountDetailsTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    @Test
    fun anAccountOfTheListShowsARowPerField() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.personalPreferencesProvider.get().personalPassphrase = "my personal passphrase"
        val personalApi = component.retrofitServiceFactoryProvider.get().createService(PersonalApi::class.java) as PersonalApi
        val repository = PersonalAccountsRepository(
            personalApi, component.personalPreferencesProvider.get(), component.appDatabaseProvider.get(), component.appInMemoryDatabaseProvider.get(),
            component.offlineModeDelegate(), component.productVersionCompatProvider.get(), "ACCOUNTNAME", false, CoroutineScope(Dispatchers.IO)
        ).apply { categoryId = "1" }
        var names = emptyList<String>()
        repository.loadAccounts(null).pagedList.observeForever(Observer { list -> names = list.map { it.sortField } })
        StandInServer.waitUntil { names.size == 2 }
        assertEquals(listOf("Mail", "Bank"), names)

        val details = ViewModelFactory(component).create(PersonalDetailsViewModel::class.java)
        var rows = emptyList<PersonalAccountField>()
        details.accountDetails.observeForever(Observer { rows = it })
        details.fetchAccountDetails(false, "1")
        StandInServer.waitUntil { rows.isNotEmpty() }
        assertEquals(
            listOf(
                PersonalAccountField("Account Name", PersonalFieldType.CHARACTER, "Mail", false),
                PersonalAccountField("User Name", PersonalFieldType.CHARACTER, "ada", false),
                PersonalAccountField("Password", PersonalFieldType.PASSWORD, "m4il!Pass", false),
                PersonalAccountField("URL", PersonalFieldType.CHARACTER, "https://mail.example.com", true),
                PersonalAccountField("Notes", PersonalFieldType.CHARACTER, "", false)
            ), rows
        )
    }
}
