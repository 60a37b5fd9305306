/*
 * Declares a Retrofit service whose calls share one relative path and differ only in the action
 * query value, each returning an RxJava 2 Observable of parsed models. The request runs when the
 * Observable is subscribed, so the Retrofit instance needs a base URL, an RxJava 2 call adapter
 * and a JSON converter.
 */
package api;

import app.model.AccountInfo;
import app.model.Category;
import app.model.Channel;
import app.model.SeriesInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import org.jetbrains.annotations.NotNull;

public interface ContentApi {
    @NotNull
    @GET("ltqdns?appid=YOUR_APP_ID&action=get_live_categories")
    Observable<List<Category>> getLiveCategories();

    /**
     * Retrofit appends the id after the fixed query, so id 42 ends the request with
     * action=vodinfo&vod_id=42.
     */
    @NotNull
    @GET("ltqdns?appid=YOUR_APP_ID&action=vodinfo")
    Observable<VodInfo> getVodInfo(@Query("vod_id") int id);

    @NotNull
    @GET("ltqdns?appid=YOUR_APP_ID&action=get_series")
    Observable<List<SeriesInfo>> getSeries();

    @NotNull
    @GET("ltqdns?appid=YOUR_APP_ID&action=seriesinfo")
    Observable<SeriesResponse> getSeriesInfo(@Query("series_id") int id);

    @NotNull
    @GET("ltqdns?appid=YOUR_APP_ID&action=get_vod_streams")
    Observable<List<Channel>> getVodStreams();

    @NotNull
    @GET("ltqdns?appid=YOUR_APP_ID&action=get_vod_categories")
    Observable<List<Category>> getVodCategories();

    @NotNull
    @GET("ltqdns?appid=YOUR_APP_ID&action=get_live_streams")
    Observable<List<Channel>> getLiveStreams();

    @NotNull
    @GET("ltqdns?appid=YOUR_APP_ID&action=get_series_categories")
    Observable<List<Category>> getSeriesCategories();

    /**
     * The only call with no action parameter; its reply is read as AccountInfo.
     */
    @NotNull
    @GET("ltqdns?appid=YOUR_APP_ID")
    Observable<AccountInfo> authenticate();
}
