package api

import app.model.Category
import app.model.Channel
import app.model.Episode
import app.model.EpisodeInfo
import app.model.Season
import app.model.SeriesInfo
import d.c.b.k_2
import d.c.b.l_2
import j.a0
import j.d0
import j.i0
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap
import l.n

class XCodesApiFactory {

    companion object {

        fun createXCodesApi(baseUrl: String, username: String, password: String, omitCredentials: Boolean = false): ContentApi {

            fun createClient(): d0 {
                val clientBuilder = d0.b_2()
                clientBuilder.a(LoginInterceptor(omitCredentials, username, password))
                return clientBuilder.a()
            }

            fun createApi(baseUrl: String, client: d0): ContentApi {
                n.b_2().apply {
                    a(baseUrl)
                    a(client)
                    val gson = d.c.b.g_2().apply {

                        a(
                            object : d.c.b.z.a<List<Category>>() {}.b(),
                            CodeListDeserializer.instance
                        )
                        a(
                            object : d.c.b.z.a<List<Channel>>() {}.b(),
                            ItemListDeserializer.instance
                        )
                        a(
                            object : d.c.b.z.a<List<SeriesInfo>>() {}.b(),
                            GroupListDeserializer.instance
                        )

                        // Registered for the primitive long type, so Kotlin Long fields that
                        // server sends as strings or junk still decode.
                        a(java.lang.Long.TYPE, LongAdapter.instance)

                        a(
                            object : d.c.b.z.a<HashMap<String, Season>>() {}.b(),
                            SeriesResponse.HashMapAdapter())
                        a(
                            object : d.c.b.z.a<List<Episode>>() {}.b(),
                            SeriesResponse.ListAdapter())
                        a(EpisodeInfo::class.java, EpisodeInfo.Adapter())
                    }.a()
                    a(l.r.a.a.a(gson))
                    a(l.r.b.a.a())
                    a(l.q.a.h_2.a())
                    return a().a(ContentApi::class.java)
                }
            }

            return createApi(baseUrl, createClient())
        }

    }

    // Adds the credentials as query parameters unless they are to be left out
    class LoginInterceptor(private val omitCredentials: Boolean, private val username: String, private val password: String) : a0 {
        override fun a(chain: a0.a): i0 {
            val request = chain.request()
            // Credentials travel as query parameters on every request through this client, so they
            // show up in the request URL.
            val url = request.g().i().apply {
                if (!omitCredentials) {
                    b("username", username)
                    b("password", password)
                }
            }.a()
            val requestBuilder = request.f().apply {
                a(url)
            }
            return chain.a(requestBuilder.a())
        }
    }

    class CodeListDeserializer : k_2<List<Category>> {

        companion object {
            val instance = CodeListDeserializer()
        }

        private class CodeListFallbackToken : d.c.b.z.a<List<Category>>()

        override fun a(json: l_2?, type: Type?, context: d.c.b.j_2?): List<Category> {
            return try {
                when {
                    // A JSON null gives an empty list; the !! only fires if the deserializer is
                    // handed no element at all.
                    json!!.g() -> ArrayList()
                    else -> d.c.b.f_2().a(json, CodeListFallbackToken().b())
                }
            } catch(e: Exception) {
                // Any failure to decode gives an empty list, so a malformed category list never
                // aborts the whole response.
                e.printStackTrace()
                ArrayList()
            }
        }
    }

    class ItemListDeserializer : k_2<List<Channel>> {
        companion object {
            val instance = ItemListDeserializer()
        }

        private class ItemListFallbackToken : d.c.b.z.a<List<Channel>>()

        override fun a(json: l_2?, type: Type?, context: d.c.b.j_2?): List<Channel> {
            return try {
                // Same empty-list fallback as for categories, but errors here are not logged.
                d.c.b.f_2().a(json, ItemListFallbackToken().b())
            } catch(e: Exception) {
                ArrayList()
            }
        }
    }

    class GroupListDeserializer : k_2<List<SeriesInfo>> {

        companion object {
            val instance = GroupListDeserializer()
        }

        private class GroupListFallbackToken : d.c.b.z.a<List<SeriesInfo>>()

        override fun a(json: l_2?, type: Type?, context: d.c.b.j_2?): List<SeriesInfo> {
            return try {
                d.c.b.f_2().a(json, GroupListFallbackToken().b())
            } catch(e: Exception) {
                e.printStackTrace()
                ArrayList()
            }
        }
    }

    // Reads a long from a number or a numeric string, otherwise 0
    class LongAdapter : k_2<Long> {

        companion object {
            val instance = LongAdapter()
        }

        override fun a(json: l_2, type: Type?, context: d.c.b.j_2?): Long {
            return readLong(json, type, context)
        }

        private fun readLong(json: l_2, type: Type?, context: d.c.b.j_2?): Long {
            // Only primitives are read; objects, arrays and null give 0. Example: 42 -> 42, "42"
            // -> 42, "abc" -> 0.
            return when (json.i()) {
                true -> when {
                    json.c().p() -> json.d()
                    json.c().q() -> json.e().toLongOrNull()
                    else -> null
                }
                else -> null
            } ?: 0L
        }

    }

}
