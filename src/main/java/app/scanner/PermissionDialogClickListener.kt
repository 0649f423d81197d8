/*
 * Handles the two buttons of the storage permission dialog for a ScannerFragment. Kind 0 opens the
 * app's settings page and shows a short toast with the read-file description string. Any other
 * kind asks for READ_EXTERNAL_STORAGE again.
 */
package app.scanner

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast

import com.calvodex.pam360.R

class PermissionDialogClickListener(
    private val fragment: ScannerFragment,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // The dialog is cancelled first in both branches, and the which argument is
                // ignored, so the outcome depends on kind alone.
                dialog.cancel()

                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                    it.data = Uri.fromParts("package", fragment.requireActivity().packageName, null)

                    fragment.storageSettingsLauncher.launch(it)
                }

                Toast.makeText(
                    fragment.requireContext(),
                    R.string.mem_scanner_storage_permission_description_read_file,
                    Toast.LENGTH_SHORT
                ).show()
            }

            else -> {
                dialog.cancel()

                fragment.storagePermissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE")
            }
        }
    }
}
