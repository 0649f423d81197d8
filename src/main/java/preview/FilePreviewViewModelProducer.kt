package preview

import com.calvodex.pam360.feature.filepreview.FilePreviewActivity

/** What the file preview's view model is made from: 0 the factory, 1 the store, 2 the creation extras. */
class FilePreviewViewModelProducer<T>(private val activity: FilePreviewActivity, private val kind: Int) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    } as T
}
