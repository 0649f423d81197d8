// Stand-in for the app-update SDK (not served): an update on offer, its id [c] and its type [Y]
// ("2": the app may postpone it).
package yj

class f_2(@JvmField val c: String, @JvmField val Y: String)
