/*
 * Retrofit service with one GET that fetches update details as an UpdateInfo Observable.
 */
package api;

import io.reactivex.Observable;

import retrofit2.http.GET;

import org.jetbrains.annotations.NotNull;

public interface UpdateApi {
    @NotNull
    @GET("ltqapi?action=check_update")
    Observable<UpdateInfo> checkUpdate();
}
