package app.domain.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.base.BaseBottomSheetFragment
import loginbinding.BottomSheetDomainBinding
import app.login.LoginViewModel
import app.telnovan.LiveDataObserverAdapter

import com.calvodex.pam360.data.model.ServerDetailsResponse

import gk.d_2

class DomainBottomSheetFragment : BaseBottomSheetFragment(1) {

    /**
     * The lambdas pass selectors 0, 2, 1 in this order, so each position of d_2 gets a different
     * producer; reordering them changes which producer fills which position.
     */
    private val viewModel: LoginViewModel by d_2(
        LoginViewModel::class,
        DomainSelectorLambda(this, 0),
        DomainSelectorLambda(this, 2),
        DomainSelectorLambda(this, 1),
    )

    lateinit var binding: BottomSheetDomainBinding
    lateinit var domainAdapter: DomainAdapter

    override fun O(savedInstanceState: Bundle?) {
        super.O(savedInstanceState)

        // The adapter starts with the selected domain's name, or null when no domain is selected
        // yet.
        domainAdapter = DomainAdapter(
            callback = DomainCallback(this, 1),
            selectedDomainName = (viewModel.selectedDomainLiveData.d() as ServerDetailsResponse.Domain?)?.name
        )
    }

    override fun P(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View {
        binding = BottomSheetDomainBinding.inflate(inflater, container, false)
        return binding.d
    }

    override fun Z(view: View, savedInstanceState: Bundle?) {
        // The adapter created in O is attached before domainsLiveData is observed.
        binding.recyclerView.adapter = domainAdapter
        viewModel.domainsLiveData.e(
            D(),
            LiveDataObserverAdapter(observer = DomainCallback(this, 0)),
        )
    }
}
