package app.network

import app.result.NetworkFailure
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The callback that a wrapping call hands to its proxy: a reply is the subclass's to convert; no
 * reply at all reaches [callback] as a [NetworkFailure] result, delivered as a successful response
 * like every other result.
 */
abstract class BaseCallback(private val call: Call<Any>, private val callback: Callback<Any>) : Callback<Any> {

    override fun onFailure(call: Call<Any>, t: Throwable) {
        callback.onResponse(this.call, Response.success(NetworkFailure(t.message.orEmpty(), t)))
    }
}
