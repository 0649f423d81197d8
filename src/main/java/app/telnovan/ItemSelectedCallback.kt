package app.telnovan

import app.ui.dispatch.PersonalCategoriesFragmentB
import com.calvodex.pam360.data.model.TelnoVanDetails

/** A category picked in the personal search's sheet: it becomes the search's category, and the sheet closes. */
class ItemSelectedCallback(private val sheet: PersonalCategoriesFragmentB) : (TelnoVanDetails) -> Unit {
    override fun invoke(category: TelnoVanDetails) {
        sheet.viewModel.selectedCategory.value = category
        sheet.viewModel.loadSelectedCategoryDetails()
        sheet.dismiss()
    }
}
