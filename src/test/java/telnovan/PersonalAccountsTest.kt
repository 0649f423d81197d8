package telnovan

import android.content.Context
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.api.PersonalApi
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.PersonalFieldType
import di.HiltComponentHolder
import di.ViewModelFactory
import fields.PersonalAccountField
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import pamserver.StandInServer
import ui.personal.details.PersonalDetailsViewModel

/** A personal category's accounts (list, search, favourite) and one account's detail rows against the stand-in. */
@RunWith(PamTestRunner::class)
class PersonalAccountsTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent
    /**
     * Holds the last paged list the observer saw, replaced whole on every update; it stays empty
     * until the first page arrives.
     */
    private var accounts = emptyList<PersonalAccountDetails>()

    private fun open(): TelnoVanViewModel {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // The passphrase and sign-in go into the shared component before the view model takes its
        // dependencies from it.
        component.personalPreferencesProvider.get().personalPassphrase = "my personal passphrase"
        val viewModel = TelnoVanViewModel(
            component.retrofitServiceFactoryProvider.get().createService(PersonalApi::class.java) as PersonalApi,
            component.personalPreferencesProvider.get(), component.appDatabaseProvider.get(), component.appInMemoryDatabaseProvider.get(),
            component.offlineModeDelegate(), component.productVersionCompatProvider.get(),
            SavedStateHandle(mapOf("category_id" to "1", "category_name" to "Web Accounts"))
        )
        // Each paging state carries its own pagedList, so an observer is added per state; accounts
        // then follows whichever list changed last.
        viewModel.accountListPagingState.observeForever { state -> state.pagedList.observeForever(Observer { accounts = it.toList() }) }
        return viewModel
    }

    @Test
    fun theAccountsAreListedSearchedAndMarkedAsFavourite() {
        val viewModel = open()
        StandInServer.waitUntil { accounts.size == 2 }
        assertEquals(listOf("Mail", "Bank"), accounts.map { it.sortField })
        viewModel.search("bank")
        StandInServer.waitUntil { accounts.map { it.sortField } == listOf("Bank") }
        // single() throws unless the search left exactly one account, so the wait above must
        // finish first.
        viewModel.updateFavourite(accounts.single().id, true)
        StandInServer.waitUntil { accounts.singleOrNull()?.isFavourite == true }
    }

    @Test
    fun anAccountShowsARowPerFieldOfItsCategory() {
        open()
        StandInServer.waitUntil { accounts.size == 2 }
        // The list view model from open() is unused here; the call is made for its sign-in and
        // passphrase setup.
        val details = ViewModelFactory(component).create(PersonalDetailsViewModel::class.java)
        var rows = emptyList<PersonalAccountField>()
        details.accountDetails.observeForever(Observer { rows = it })
        details.fetchAccountDetails(false, "1")
        StandInServer.waitUntil { rows.isNotEmpty() }
        // Expects one row per field in this order; Notes is present with an empty value.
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
