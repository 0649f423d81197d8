package app.resource.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.util2.PagingState
import com.calvodex.pam360.data.model.ResourceMeta
import com.calvodex.pam360.util.NetworkState

/** One listing of resources (a filter's or a group's): its pages and what the screen shows about it. */
class ResourceListing(val pagingState: PagingState<ResourceMeta>, title: String, subtitle: String) {
    val title: LiveData<String> = androidx.lifecycle.MutableLiveData(title)
    val subtitle: LiveData<String> = androidx.lifecycle.MutableLiveData(subtitle)
    val isEmpty: LiveData<Boolean> = pagingState.pagedList.map { it.isEmpty() }
    val isLoading: LiveData<Boolean> = pagingState.networkState.map { it == NetworkState.LOADING }
}
