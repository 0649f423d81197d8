package app.domain.ui

import com.calvodex.pam360.data.model.ServerDetailsResponse

/** The domain sheet's callbacks: kind 0 receives the server's domains, any other kind the domain picked. */
class DomainCallback(private val fragment: DomainBottomSheetFragment, private val kind: Int) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> fragment.domainAdapter.submitList(value as List<ServerDetailsResponse.Domain>)
            else -> {
                fragment.viewModel.selectedDomainLiveData.value = value as ServerDetailsResponse.Domain
                fragment.dismiss()
            }
        }
    }
}
