/*
 * Gives the search fragment a Hilt component and injects it once on attach. Its context and layout
 * inflater are wrapped in ComponentContext, so lookups made through them reach this fragment's
 * component, and the view model factory is wrapped with a guard. The component manager is created
 * lazily under a lock, while the wrapped context is built on the first attach or the first
 * getContext call.
 */
package app.search

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProvider
import app.advancedsearch.AbstractSearchFragment
import app.check.Preconditions
import app.component.GeneratedComponentProvider
import app.hilt.ComponentContext
import app.hilt.ComponentManager
import app.util.ContextFixUtil
import app.util.ViewModelFactoryWrapper

abstract class BaseAdvancedSearchFragment : AbstractSearchFragment(), GeneratedComponentProvider {
  /**
   * Before attach, super.getContext() is null and this returns null, unless an earlier init found
   * that the base context needs a fix; in that case the stored wrapper is returned.
   */
  override fun getContext(): Context? {
    if (super.getContext() == null && !contextFixNeeded) {
      return null
    }
    initComponentManager()
    return componentContext
  }
  private var componentContext: ComponentContext? = null
  private var contextFixNeeded: Boolean = false
  private var injected = false

  @CallSuper
  override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    val parentManager = componentContext
    // A second attach with a different activity fails here, because the wrapper built on the first
    // attach still holds the old context.
    Preconditions.checkState(
      parentManager == null
        || ComponentManager.baseContext(parentManager) === activity,
      (
        "onAttach called multiple times with different Context! " +
          "Hilt Fragments should not be retained."
        )
    )
    initComponentManager()
    injectFragment()
  }

  @CallSuper
  override fun onAttach(context: Context) {
    super.onAttach(context)
    initComponentManager()
    injectFragment()
  }

  override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
    val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
    return layoutInflater.cloneInContext(
      ComponentContext(layoutInflater, this)
    )
  }

  override val defaultViewModelProviderFactory: ViewModelProvider.Factory
    get() = ViewModelFactoryWrapper.wrapWithGuard(this, super.defaultViewModelProviderFactory)

  override fun generatedComponent(): Any? {
    return componentManager().generatedComponent()
  }

  private val componentManagerLock: Any = Any()
  @Volatile
  private var componentManager: ComponentManager? = null

  /**
   * Double-checked locking: the volatile read skips the lock once a manager is set, and the second
   * check inside the lock keeps two threads from each building one.
   */
  private fun componentManager(): ComponentManager {
    if (componentManager == null) {
      synchronized(componentManagerLock) {
        if (componentManager == null) {
          componentManager = ComponentManager(this)
        }
      }
    }
    return componentManager!!
  }

  private fun initComponentManager() {
    if (componentContext == null) {
      componentContext = ComponentContext(super.getContext(), this)
      contextFixNeeded = ContextFixUtil.needsFix(super.getContext())
    }
  }

  /**
   * The flag makes injection happen once, although both onAttach overloads call it; the cast means
   * only AdvancedSearchFragment can extend this class.
   */
  private fun injectFragment() {
    if (!injected) {
      injected = true
      (generatedComponent() as AdvancedSearchFragment_GeneratedInjector).injectAdvancedSearchFragment(
        this as AdvancedSearchFragment
      )
    }
  }
}
