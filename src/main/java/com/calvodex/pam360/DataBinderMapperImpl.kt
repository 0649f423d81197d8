package com.calvodex.pam360

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import databinding.BottomSheetAboutBindingImpl

/**
 * The app module's layouts and their binding classes, in the place of the mapper that the
 * data-binding compiler writes.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? = when (layoutId) {
        R.layout.bottom_sheet_about -> BottomSheetAboutBindingImpl(component, view)
        else -> null
    }

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null

    override fun collectDependencies(): List<DataBinderMapper> = listOf(androidx.databinding.library.baseAdapters.DataBinderMapperImpl())
}
