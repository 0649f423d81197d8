package domain

import android.content.Context
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.ServerDetailsResponse

/** How a sign-in domain is shown: its name, the local accounts under their own label. */
object DomainFormatter {
    fun format(domain: ServerDetailsResponse.Domain, context: Context): String =
        if (domain.name == "LOCAL") context.getString(R.string.login_fragment_local_domain_name) else domain.name
}
