package api;

import app.model.Category;
import app.model.Channel;
import app.model.SeriesInfo;

import e.b.l_2;

import java.util.List;

import l.s.d_2;
import l.s.p;

import org.jetbrains.annotations.NotNull;

public interface ContentApi {
    @NotNull
    @d_2("ltqdns?appid=YOUR_APP_ID&action=get_live_categories")
    l_2<List<Category>> getLiveCategories();

    @NotNull
    @d_2("ltqdns?appid=YOUR_APP_ID&action=vodinfo")
    l_2<VodInfo> getVodInfo(@p("vod_id") int id);

    @NotNull
    @d_2("ltqdns?appid=YOUR_APP_ID&action=get_series")
    l_2<List<SeriesInfo>> getSeries();

    @NotNull
    @d_2("ltqdns?appid=YOUR_APP_ID&action=seriesinfo")
    l_2<SeriesResponse> getSeriesInfo(@p("series_id") int id);

    @NotNull
    @d_2("ltqdns?appid=YOUR_APP_ID&action=get_vod_streams")
    l_2<List<Channel>> getVodStreams();

    @NotNull
    @d_2("ltqdns?appid=YOUR_APP_ID&action=get_vod_categories")
    l_2<List<Category>> getVodCategories();

    @NotNull
    @d_2("ltqdns?appid=YOUR_APP_ID&action=get_live_streams")
    l_2<List<Channel>> getLiveStreams();

    @NotNull
    @d_2("ltqdns?appid=YOUR_APP_ID&action=get_series_categories")
    l_2<List<Category>> getSeriesCategories();
}
