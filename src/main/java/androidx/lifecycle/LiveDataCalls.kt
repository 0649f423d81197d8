package androidx.lifecycle

// The short names under which the read-back screens call LiveData (PLAN.md convention 4): each
// hands on to the library's member.

/** observe */
fun <T> LiveData<T>.e(owner: LifecycleOwner, observer: Observer<in T>) = observe(owner, observer)

/** getValue */
fun <T> LiveData<T>.d(): T? = value

/** postValue: the read-back code posts under this name from its background work too */
fun <T> MutableLiveData<T>.i(value: T) = postValue(value)

/** setValue */
fun <T> MutableLiveData<T>.k(value: T) = setValue(value)
