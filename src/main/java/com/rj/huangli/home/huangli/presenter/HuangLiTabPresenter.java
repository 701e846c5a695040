package com.rj.huangli.home.huangli.presenter;

import android.util.Pair;

import com.app.http.Call;
import com.app.http.Callback;
import com.rj.http.bean.Response;
import com.rj.huangli.cache.CacheHelper;
import com.rj.huangli.home.huangli.view.IHuangLiTabView;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.http.api.ApiServiceHolder;
import com.rj.huangli.http.entity.base.VerData;
import com.rj.huangli.http.entity.card.CardCommon;
import com.rj.huangli.http.entity.tab.HuangLiTabEntity;
import com.rj.huangli.prefs.HuangLiTabPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the almanac tab (HuangLiTab/HuangLiTab): keeps its config, and hands the view the entity
 * and its cards: the tools card, new from the server or else the one cached last time.
 */
public class HuangLiTabPresenter {

    private IHuangLiTabView view;

    public HuangLiTabPresenter(IHuangLiTabView view) {
        this.view = view;
    }

    public void fetchHuangLiTabData() {
        Map<String, String> ver = new HashMap<>();
        // The cached tools card's version is sent with the request; when the reply has no tools
        // card, buildCards falls back to the cached one.
        ver.put("verCardTool", String.valueOf(CacheHelper.INSTANCE.getVer(CacheHelper.huangliTabCardTool)));
        ApiServiceHolder.getApiService().fetchHuangLiTabData(ver, ApiList.Companion.getCurrentApiUrl() + "?c=HuangLiTab&m=HuangLiTab")
                .enqueue(new Callback<Response<HuangLiTabEntity>>() {
                    @Override
                    public void onResponse(Call<Response<HuangLiTabEntity>> call, Response<HuangLiTabEntity> response) {
                        HuangLiTabEntity entity = response == null ? null : response.getData();
                        // After onDestroyView the reply is dropped, and the config is then not
                        // saved either.
                        if (entity == null || view == null) {
                            return;
                        }
                        HuangLiTabPrefs.INSTANCE.saveConfig(entity);
                        view.onFetchSuccess(new Pair<>(entity, buildCards(entity)));
                    }

                    @Override
                    public void onFailure(Call<Response<HuangLiTabEntity>> call, Throwable t) {
                    }
                });
    }

    private static List<Object> buildCards(HuangLiTabEntity entity) {
        VerData<CardCommon> tool = entity.getCardTool();
        CardCommon card;
        if (tool != null && tool.getData() != null) {
            // A new card replaces the cached one, together with its version, before it is shown.
            CacheHelper.INSTANCE.put(CacheHelper.huangliTabCardTool, tool);
            card = tool.getData();
        } else {
            card = CacheHelper.INSTANCE.getData(CacheHelper.huangliTabCardTool, CardCommon.class);
        }
        List<Object> cards = new ArrayList<>();
        // If neither the server nor the cache has a card, the list is empty.
        if (card != null) {
            cards.add(card);
        }
        return cards;
    }

    /**
     * Only the view is dropped; the request still runs, and its reply is ignored in onResponse.
     */
    public void onDestroyView() {
        view = null;
    }
}
