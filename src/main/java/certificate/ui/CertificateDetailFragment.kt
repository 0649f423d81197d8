/*
 * Shows one certificate's details in a sheet. onCreate reads the id and name arguments,
 * onCreateView inflates the binding and puts the name in the header, and onViewCreated loads the
 * avatar and observes a lazily built CertificateDetailViewModel. A success result fills
 * label/value rows and sets the banner to the installed message. The error flag switches the
 * banner between error and downloading text. Because of this call order, the arguments and binding
 * are in place before onViewCreated uses them.
 */
package certificate.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.certs.CertImageLoader
import app.certs.CertificateDetailCallback
import com.calvodex.pam360.R
import com.calvodex.pam360.databinding.BottomSheetDialogKmpDetailBinding
import com.calvodex.pam360.databinding.InfoRowBinding

class CertificateDetailFragment : LoadDataAction() {

    var detailCallback: CertificateDetailCallback? = null
    private lateinit var binding: BottomSheetDialogKmpDetailBinding

    /**
     * Built on first access in onViewCreated through ViewModelInitializer type 0, which keeps the
     * CertificateDetailViewModel in this fragment's own ViewModel store.
     */
    private val viewModel by lazy(ViewModelInitializer(this, this, 0))

    private var certId: Long? = null
    private lateinit var certName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // getLong returns 0 when the key is absent, so certId is non-null from here on.
        certId = args.getLong("arg_cert_id")
        // Throws if the name argument is missing; onCreateView binds it next.
        certName = args.getString("arg_cert_name")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container; the returned root is what the fragment hosts.
        binding = BottomSheetDialogKmpDetailBinding.inflate(inflater, container, false)
        binding.setCertName(certName)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CertImageLoader.loadCertIcon(
            binding.avatar,
            certId ?: throw UninitializedPropertyAccessException("lateinit property certId has not been initialized"),
            certName
        )

        // The lazy delegate yields a plain ViewModel, so the cast is needed to reach the LiveData
        // fields.
        val value = viewModel as CertificateDetailViewModel
        value.certificateLiveData.observe(viewLifecycleOwner) { result ->
            result.onSuccess { detail ->
                if (detail != null) showInfoRows(detail)
                // Runs on every success, including a null detail, in which case the rows are left
                // unchanged.
                updateStatusBanner(
                    icon = R.drawable.ic_cert_status_lock,
                    message = getString(R.string.cert_status_installed),
                    visible = true
                )
            }
        }

        value.errorLiveData.observe(viewLifecycleOwner) { error ->
            if (error) {
                // A false value selects the downloading text, so the same banner shows progress
                // until another update replaces it.
                updateStatusBanner(
                    icon = R.drawable.ic_cert_status_lock,
                    message = getString(R.string.cert_status_error),
                    visible = true
                )
            } else
                updateStatusBanner(
                    icon = R.drawable.ic_cert_status_lock,
                    message = getString(R.string.certificate_downloading),
                    visible = true
                )
        }

    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    /** The info rows: common name, issuer, subject, days left, start and end. */
    fun showInfoRows(detail: PkiGetCertDetailsResponse) {
        val end = detail.endpoint.expiryDate
        val daysLeft = runCatching {
            // Only the first ten characters are parsed as a yyyy-MM-dd date. An end ten days ahead
            // gives 10, and a past end gives a negative count. An unparsable string becomes null
            // and is shown as a dash.
            java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(end.take(10))).toString()
        }.getOrNull()
        // Clears earlier rows, so another success replaces the list instead of adding to it.
        binding.container.removeAllViews()
        // The subject joins organisation and unit with a comma and drops empty parts. When both
        // are empty the row shows a dash.
        listOf(
            R.string.create_kmp_fragment_common_name_label to detail.issuedTo.cName,
            R.string.cert_detail_issuer to detail.issuer.cName,
            R.string.cert_detail_subject to listOf(detail.issuedTo.org, detail.issuedTo.orgUnit).filter { it.isNotEmpty() }.joinToString(", "),
            R.string.cert_detail_days to daysLeft,
            R.string.cert_detail_start to detail.endpoint.fromDate,
            R.string.cert_detail_end to end
        ).forEach { (label, value) -> binding.container.addView(createInfoRow(label, value).root) }
    }

    fun createInfoRow(labelRes: Int, value: String?): InfoRowBinding {
        // Inflated without a parent; showInfoRows attaches the returned root to the container.
        val row = InfoRowBinding.inflate(layoutInflater)
        row.label.text = getString(labelRes)
        row.value.text = if (value.isNullOrEmpty()) "-" else value
        return row
    }

    fun updateStatusBanner(
        icon: Int,
        message: String?,
        visible: Boolean
    ) {
        val bannerRoot = binding.statusLayout.root
        bannerRoot.visibility = if (visible) View.VISIBLE else View.GONE
        binding.statusLayout.statusIcon.setImageResource(icon)
        // A null message keeps the previous text, while the icon and visibility are always
        // applied.
        if (message != null) binding.statusLayout.statusText.text = message
    }
}
