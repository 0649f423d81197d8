/*
 * Holds a fade's animation spec with a fixed alpha of zero, so equality, hash and text all depend
 * only on that spec.
 */
package app.ui.animation

import app.coroutine.AnimationSpec

class FadeSpec(
    @JvmField val animationSpec: AnimationSpec
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FadeSpec) return false
        // Comparing 0f with itself always gives 0, so two FadeSpecs are equal exactly when their
        // specs are equal.
        return 0f.compareTo(0f) == 0 && animationSpec == other.animationSpec
    }

    override fun hashCode(): Int {
        // 0f hashes to 0, so the result equals the spec's hash code.
        val result = 0f.hashCode() * 31
        return animationSpec.hashCode() + result
    }

    override fun toString(): String {
        return "Fade(alpha=0.0, animationSpec=$animationSpec)"
    }
}
