/*
 * Runs the personal passphrase screen: it shows a loading avatar while the view model checks the
 * passphrase status, then morphs it into the personal avatar and either reveals the passphrase
 * input or finishes setup. Button clicks go through PersonalPassphraseClickListener. Each status
 * the view model emits is handled by PersonalPassphraseStatusCoroutine, which calls back into
 * animateAvatarAndRun, finishPassphraseSetup and enableSwiftLoginIfSupported. The animateAvatar
 * flag is shared by these paths and decides whether a morph runs. In offline mode, onViewCreated
 * decides from stored preferences alone whether to ask for the passphrase, finish setup or show an
 * error.
 */
package personal.passphrase

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.databinding.FragmentPersonalPassphraseBinding
import app.swiftlogin.SwiftLoginCompat
import app.ui.showSnackBar
import app.util.animateIn
import app.util.createResultFromBundle
import app.util.getBoundsOnScreen
import app.util.onImeDone
import app.util2.ProductVersionCompat
import com.google.android.material.textview.MaterialTextView
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.feature.personal.PersonalPresenter
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PersonalPassphraseFragment : Hilt_PersonalPassphraseFragment() {

    @Inject
    lateinit var personalPreferences: PersonalPreferences

    @Inject
    lateinit var loginPreferences: LoginPreferences

    @Inject
    lateinit var swiftLoginCompat: SwiftLoginCompat

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat

    val viewModel: PersonalPassphraseViewModel by viewModels()

    /**
     * Set in onCreateView; the listener, the status coroutine and every method here read it, so
     * none may run before that.
     */
    lateinit var binding: FragmentPersonalPassphraseBinding
    /**
     * True while the loading avatar is the one shown, so a status should morph it into the
     * personal avatar; set in onViewCreated and set back to true by the refresh listener.
     */
    var animateAvatar = true

    /** Morphs the loading avatar into the personal avatar, then runs [onAnimate]. */
    fun animateAvatarAndRun(onAnimate: () -> Unit) {
        with(binding) {
            // With no loading avatar showing, the action runs at once and the inputs are not
            // animated in here.
            if (!animateAvatar) {
                onAnimate()
                return
            }
            // This is the reverse of the refresh listener's morph, using the same centre-aligning
            // sums. The personal avatar is scaled and moved to sit over the loading avatar's
            // bounds, then animated back to its own place.
            val start = animationPersonalAvatar.getBoundsOnScreen()
            val end = personalAvatar.getBoundsOnScreen()
            val widthScale = start[2].toFloat() / end[2]
            val heightScale = start[3].toFloat() / end[3]
            val translateX =
                (start[0] + (start[2] / 2 - end[2] / 2)) - end[0]
            val translateY =
                (start[1] + (start[3] / 2 - end[3] / 2)) - end[1]
            personalAvatar.scaleX = widthScale
            personalAvatar.scaleY = heightScale
            personalAvatar.translationX = translateX.toFloat()
            personalAvatar.translationY = translateY.toFloat()
            progressBar.visibility = View.GONE
            personalAvatar.visibility = View.VISIBLE
            personalAvatar.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
                .setInterpolator(DecelerateInterpolator(1f)).setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Invisible rather than gone, so the loading avatar keeps its layout
                        // bounds, which the refresh morph reads.
                        animationPersonalAvatar.isInvisible = true
                        // The input shows with the status (a refresh hid it).
                        passphraseContainer.animateIn(2)
                        passphraseHelperTextView.animateIn(2)
                        confirmBtn.animateIn(3)
                        onAnimate()
                    }
                }).start()
        }
    }

    /**
     * Drops both animation listeners so an animation still running when the view goes never
     * reaches onAnimationEnd. That callback touches binding views and starts refreshes or setup.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding.animationPersonalAvatar.animate().setListener(null)
        binding.personalAvatar.animate().setListener(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The binding's viewModel variable is set here so the layout can bind to the fragment's
        // view model.
        binding = FragmentPersonalPassphraseBinding.inflate(inflater, container, false)
            .apply { viewModel = this@PersonalPassphraseFragment.viewModel }
        return binding.root
    }

    /**
     * True between onPause and onResume. Swift login is enabled only while this is false.
     */
    private var pause = false
    override fun onResume() {
        super.onResume()
        pause = false
    }

    override fun onPause() {
        super.onPause()
        pause = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val passphraseHelperTextView = binding.passphraseHelperTextView
        val passphraseContainer = binding.passphraseContainer
        val confirmBtn = binding.confirmBtn
        val infoTextView = binding.infoTextView
        // Action codes 0, 1 and 2 select back, refresh and validate in the listener.
        binding.backButton.setOnClickListener(PersonalPassphraseClickListener(this, 0))
        val refreshButton = binding.refreshButton
        refreshButton.setOnClickListener(PersonalPassphraseClickListener(this, 1))
        refreshButton.isVisible = !viewModel.preferenceProvider.settingsPreferences.offlineMode
        confirmBtn.setOnClickListener(PersonalPassphraseClickListener(this, 2))
        // A long press clears the stored configuration; returning false leaves the long click
        // unconsumed.
        confirmBtn.setOnLongClickListener {
            viewModel.clearConfiguration()
            false
        }
        // The keyboard's done action submits the same way the confirm button does.
        binding.passphraseField.onImeDone { confirmBtn.performClick() }
        // The loading animation runs only when this session has not yet validated the passphrase
        // and offline mode is off. Otherwise the personal avatar shows at once and animateAvatar
        // is false, so status handling skips the delay and the morph.
        val animate =
            !viewModel.passphraseValidatedForThisSession && !viewModel.preferenceProvider.settingsPreferences.offlineMode
        with(binding.personalAvatar) { isInvisible = animate }
        with(binding.animationPersonalAvatar) { isInvisible = !animate }
        with(binding.progressBar) { isGone = !animate }
        animateAvatar = animate
        // Offline, stored flags decide the screen. Configured and needed shows the input and may
        // enable swift login; configured but not needed finishes at once; not configured hides the
        // input and shows the offline error.
        if (viewModel.preferenceProvider.settingsPreferences.offlineMode) {
            if (personalPreferences.isPersonalPassphraseConfigured) {
                if (personalPreferences.isPersonalPassphraseNeeded) {
                    infoTextView.isGone = true
                    passphraseContainer.animateIn(2)
                    passphraseHelperTextView.animateIn(2)
                    confirmBtn.animateIn(3)
                    enableSwiftLoginIfSupported()
                } else {
                    finishPassphraseSetup()
                }
            } else {
                passphraseContainer.isGone = true
                passphraseHelperTextView.isGone = true
                confirmBtn.isGone = true
                (infoTextView as MaterialTextView).text =
                    getString(R.string.personal_passphrase_fragment_offline_error_message)
                infoTextView.animateIn(3)
            }
        }

        // Each emitted status launches its own coroutine in lifecycleScope; a later emission does
        // not cancel an earlier one still waiting in its delay.
        viewModel.passphraseStatusLiveData.observe(viewLifecycleOwner) { status ->
            lifecycleScope.launch {
                PersonalPassphraseStatusCoroutine(status, viewModel)
            }
        }
        viewModel.errorLiveData.observe(viewLifecycleOwner) { message ->
            binding.passphraseField.error = message
        }
    }


    /**
     * Marks the session validated and hands control to the hosting activity, which must implement
     * PersonalPresenter or the cast throws.
     */
    fun finishPassphraseSetup() {

        // Offline, only the session flag is set. Configuration flags are written only online: a
        // passphrase that was typed and checked stays needed.
        if (!viewModel.preferenceProvider.settingsPreferences.offlineMode) {
            personalPreferences.isPersonalPassphraseConfigured = true
            // An empty stored passphrase, for example, leaves it not needed.
            personalPreferences.isPersonalPassphraseNeeded = personalPreferences.personalPassphrase.isNotEmpty()
        }
        personalPreferences.isPassphraseValidatedForThisSession = true
        (requireActivity() as PersonalPresenter).onPassphraseValidated()
    }

    /**
     * While paused this does nothing, and onResume does not retry it.
     */
    fun enableSwiftLoginIfSupported() {
        if (!pause) {
            if (productVersionCompat.isSwiftLoginSupported)
                swiftLoginCompat.enable(true)
        }
    }

    /**
     * Handles the result for request code 7004. On RESULT_OK, validation runs with pushNoPass set
     * only if the returned passphrase equals the stored one; a null intent or a mismatch does
     * nothing. Any other result clears pushNoPass and shows a snackbar for that result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 7004) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.createResultFromBundle().passphrase == personalPreferences.personalPassphrase) {
                    viewModel.pushNoPass = true
                    viewModel.validatePassphrase()
                }
                return
            }
            viewModel.pushNoPass = false
            requireContext().showSnackBar(resultCode)
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

}
