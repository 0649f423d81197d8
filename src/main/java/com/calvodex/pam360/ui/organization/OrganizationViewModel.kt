/*
 * Holds three LiveData fields for search state, name list and selected detail, all null until set,
 * and starts loadOrganizations on construction in viewModelScope, which is cancelled when the view
 * model is cleared.
 */
package com.calvodex.pam360.ui.organization

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.data.db.OrgDetail

import kotlinx.coroutines.launch

import com.calvodex.pam360.core.preferences.util.GeneralSettingsUtil

class OrganizationViewModel(
    private val appDatabase: AppDatabase,
    private val generalSettingsUtil: GeneralSettingsUtil
) : ViewModel() {

    val isSearchActive = MutableLiveData<Boolean>()
    val orgNameLiveData = MutableLiveData<List<String>>()
    val orgDetailLiveData = MutableLiveData<OrgDetail>()

    init {
        viewModelScope.launch {
            loadOrganizations()
        }
    }
}
