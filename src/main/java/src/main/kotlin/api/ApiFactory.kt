package api

import app.model.Episode
import app.model.EpisodeInfo
import app.model.Season
import java.util.HashMap
import j.a0
import j.b0
import j.c0
import j.d0
import j.i0
import l.n

class ApiFactory {
    companion object {
        fun createApi(baseUrl: String, appId: String, user:String, sign:String, url1:String=""): UpdateApi {

            fun createClient(): d0 {
                val clientBuilder = d0.b_2()
                clientBuilder.a(MultipartInterceptor(appId, sign, user, url1))
                return clientBuilder.a()
            }

            // Seasons and episodes may come as either arrays or objects, so the adapters from
            // SeriesResponse are registered for the exact generic types they handle.
            fun createApi(baseUrl: String, client: d0): UpdateApi {
                n.b_2().apply {
                    a(baseUrl)
                    a(client)
                    val gson = d.c.b.g_2().apply {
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
                    return a().a(UpdateApi::class.java)
                }
            }

            return createApi(baseUrl, createClient())
        }
    }

    // Replaces the request body with multipart fields identifying the app and the user
    class MultipartInterceptor(private val appId: String, private val sign: String, private val user:String, private val url:String) : a0 {
        override fun a(chain: a0.a): i0 {
            val builder = c0.a()
            builder.a(b0.b("multipart/form-data")!!)
            builder.a("app_id", appId)
            builder.a("app_version", "1.0.0")
            builder.a("sign", sign)
            builder.a("username", user)
            // The url field is sent only when non-blank, so the default empty value adds no field.
            if (!url.isBlank()) {
                builder.a("url", url)
            }
            // The original request body is dropped and replaced by the multipart body built above;
            // every call through this client carries the same identity fields.
            val requestBuilder = chain.request().f().apply {
                a(builder.a())
            }
            return chain.a(requestBuilder.a())
        }
    }
}
