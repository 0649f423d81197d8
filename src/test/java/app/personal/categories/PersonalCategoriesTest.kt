/*
 * Checks that PersonalCategoriesViewModel loads the personal categories once a passphrase is
 * stored, and that a wrong passphrase sets its error flag. Each test goes through open. It signs
 * in to a freshly started StandInServer, writes the passphrase into the personal preferences, and
 * only then builds the view model through ViewModelFactory. That order means the passphrase is
 * already stored when the view model is created.
 */
package app.personal.categories

import android.content.Context
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import di.HiltComponentHolder
import di.ViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import pamserver.StandInServer

/** The personal categories: paged from the server behind the passphrase, and a wrong passphrase shows the error state. */
@RunWith(PamTestRunner::class)
class PersonalCategoriesTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    private fun open(passphrase: String): PersonalCategoriesViewModel {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.personalPreferencesProvider.get().personalPassphrase = passphrase
        return ViewModelFactory(component).create(PersonalCategoriesViewModel::class.java)
    }

    @Test
    fun theCategoriesLoadBehindThePassphrase() {
        val viewModel = open("my personal passphrase")
        var names = emptyList<String>()
        // The observer copies the names of each emitted list into names, which the wait below
        // polls until the first non-empty list arrives.
        viewModel.categoryLiveData.observeForever(Observer { list -> names = list.map { it.name } })
        StandInServer.waitUntil { names.isNotEmpty() }
        assertEquals(listOf("Web Accounts", "Notes"), names)
    }

    @Test
    fun aWrongPassphraseShowsTheErrorState() {
        val viewModel = open("not mine")
        var error = false
        // categoryLiveData gets an observer even though its values are ignored. This keeps it
        // active while the test waits on errorLiveData.
        viewModel.categoryLiveData.observeForever(Observer { })
        viewModel.errorLiveData.observeForever(Observer { error = it })
        // No assertion follows. This wait for error to become true is the test's only check.
        StandInServer.waitUntil { error }
    }
}
