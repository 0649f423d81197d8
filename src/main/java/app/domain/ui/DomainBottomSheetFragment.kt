/*
 * Shows the login view model's domain list in a bottom sheet through a DomainAdapter. The adapter
 * is built in onCreate with the name of the domain selected at that moment. Once the view exists,
 * the adapter is attached to the recycler view and the domain list is observed for the view's
 * lifetime. DomainCallback instances, told apart by their number, serve as both the adapter's
 * callback and the list observer.
 */
package app.domain.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.base.BaseBottomSheetFragment
import loginbinding.BottomSheetDomainBinding
import app.login.LoginViewModel

import com.calvodex.pam360.data.model.ServerDetailsResponse

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy as d_2

class DomainBottomSheetFragment : BaseBottomSheetFragment(1) {

    /**
     * Store, factory and extras all come from the host activity, so this is the activity's
     * instance of the view model, shared with anything else that asks for it there.
     */
    val viewModel: LoginViewModel by d_2(
        LoginViewModel::class,
        DomainSelectorLambda(this, 0),
        DomainSelectorLambda(this, 2),
        DomainSelectorLambda(this, 1),
    )

    lateinit var binding: BottomSheetDomainBinding
    lateinit var domainAdapter: DomainAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        domainAdapter = DomainAdapter(
            callback = DomainCallback(this, 1),
            selectedDomainName = (viewModel.selectedDomainLiveData.value as ServerDetailsResponse.Domain?)?.name
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = BottomSheetDomainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.adapter = domainAdapter
        viewModel.domainsLiveData.observe(
            viewLifecycleOwner,
            Observer(DomainCallback(this, 0)),
        )
    }
}
