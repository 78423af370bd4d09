// Stand-in for the AMap search SDK's PoiSearch (its place cloud can't be had here): searches places by keyword on the backend stand-in, reached through the app's server setting.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.selvetra.ixreto.network.ServerUrl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PoiSearch {
    /** The code the listener gets when the search service did not answer with places. */
    private static final int SEARCH_FAILED = -1;
    private static final OkHttpClient client = new OkHttpClient();
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        // The context is ignored and nothing is ever thrown here, whereas the SDK's constructor
        // can throw AMapException.
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Searches on a worker thread; the listener gets the places whose name or address holds the keyword on the main thread. */
    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                // Every failure reaches the listener as -1 with a null result, where the SDK
                // reports one of its own AMap error codes.
                int code = SEARCH_FAILED;
                try {
                    HttpUrl url = HttpUrl.get(ServerUrl.of("https://api.example/place/search")).newBuilder()
                            .addQueryParameter("keywords", query.keyword).build();
                    try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                        if (response.isSuccessful()) {
                            JSONArray places = new JSONObject(response.body().string()).getJSONArray("pois");
                            ArrayList<PoiItem> pois = new ArrayList<>();
                            for (int i = 0; i < places.length(); i++) {
                                JSONObject place = places.getJSONObject(i);
                                pois.add(new PoiItem(new LatLonPoint(place.getDouble("latitude"), place.getDouble("longitude")),
                                        place.getString("name"), place.optString("address")));
                            }
                            result = new PoiResult(pois);
                            code = AMapException.CODE_AMAP_SUCCESS;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final PoiResult done = result;
                final int rCode = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPoiSearched(done, rCode);
                    }
                });
            }
        }).start();
    }

    public static class Query {
        private final String keyword;

        /** type and city narrow the search in the SDK; the stand-in searches every seeded place. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
