package app.comparator

import com.calvodex.pam360.data.model.SSHKeyDetail

/** The SSH keys' order, merged: [kind] 2 by name, ignoring case. */
class SshKeyComparator(private val owner: Any, private val kind: Int) : Comparator<SSHKeyDetail> {
    override fun compare(a: SSHKeyDetail, b: SSHKeyDetail): Int = String.CASE_INSENSITIVE_ORDER.compare(a.keyName, b.keyName)
}
