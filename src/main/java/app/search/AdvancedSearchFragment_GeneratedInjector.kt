package app.search

import app.helper.TextInverseBindingListener2
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import searchfilter.AdvancedSearchEntryPoint

/** The enterprise search page's injector, under the name that its hand-copied Hilt base casts the component to. */
typealias AdvancedSearchFragment_GeneratedInjector = AdvancedSearchEntryPoint

/** Injects the page's fields from the singleton component that the component holder keeps. */
fun AdvancedSearchEntryPoint.injectAdvancedSearchFragment(fragment: AdvancedSearchFragment) {
    val component = (this as HiltComponentHolder).singletonComponent
    fragment.goalDatabase = component.appInMemoryDatabaseProvider.get()
    fragment.advanceSearchHelper = TextInverseBindingListener2(fragment)
}
