/*
 * Builds a Retrofit UpdateApi whose requests are all rewritten by MultipartInterceptor into a
 * multipart form POST carrying the app id, a fixed version string, the sign, the user name and,
 * when given, a url. createApi first builds the OkHttpClient with that interceptor, then a Gson
 * that accepts seasons and episode lists in more than one JSON shape, and binds both to the base
 * URL. The interceptor's values are fixed at construction, so a different user or sign needs a new
 * API instance.
 */
package api

import app.model.Episode
import app.model.EpisodeInfo
import app.model.Season
import java.util.HashMap
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit

class ApiFactory {
    companion object {
        /**
         * url defaults to empty, which MultipartInterceptor treats as absent and leaves out of the
         * form.
         */
        fun createApi(baseUrl: String, appId: String, user:String, sign:String, url:String=""): UpdateApi {

            fun createClient(): OkHttpClient {
                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.addInterceptor(MultipartInterceptor(appId, sign, user, url))
                return clientBuilder.build()
            }

            // Nested helper that shadows the outer name; it takes the client built above so the
            // interceptor runs on every call of the returned API.
            fun createApi(baseUrl: String, client: OkHttpClient): UpdateApi {
                Retrofit.Builder().apply {
                    baseUrl(baseUrl)
                    client(client)
                    val gson = com.google.gson.GsonBuilder().apply {
                        registerTypeAdapter(
                            object : com.google.gson.reflect.TypeToken<HashMap<String, Season>>() {}.type,
                            SeriesResponse.HashMapAdapter())
                        registerTypeAdapter(
                            object : com.google.gson.reflect.TypeToken<List<Episode>>() {}.type,
                            SeriesResponse.ListAdapter())
                        registerTypeAdapter(EpisodeInfo::class.java, EpisodeInfo.Adapter())
                    }.create()
                    addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                    addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                    addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    return build().create(UpdateApi::class.java)
                }
            }

            return createApi(baseUrl, createClient())
        }
    }

    // Replaces the request body with multipart fields identifying the app and the user
    class MultipartInterceptor(private val appId: String, private val sign: String, private val user:String, private val url:String) : Interceptor {
        /**
         * post() also sets the method to POST, so a call declared with any other method still goes
         * out as POST with this form, and any body the original request had is dropped.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = MultipartBody.Builder()
            builder.setType(MediaType.parse("multipart/form-data")!!)
            builder.addFormDataPart("app_id", appId)
            builder.addFormDataPart("app_version", "1.0.0")
            builder.addFormDataPart("sign", sign)
            builder.addFormDataPart("username", user)
            // isBlank also treats a whitespace-only url as absent, so "  " leaves the field out
            // just like the default.
            if (!url.isBlank()) {
                builder.addFormDataPart("url", url)
            }
            val requestBuilder = chain.request().newBuilder().apply {
                post(builder.build())
            }
            return chain.proceed(requestBuilder.build())
        }
    }
}
