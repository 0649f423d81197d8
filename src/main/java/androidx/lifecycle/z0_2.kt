package androidx.lifecycle

/** ViewModel's coroutine scope under the short name that the read-back code calls (PLAN.md convention 4). */
object z0_2 {
    fun j(viewModel: ViewModel) = viewModel.viewModelScope

    fun h(viewModel: ViewModel) = viewModel.viewModelScope
}
