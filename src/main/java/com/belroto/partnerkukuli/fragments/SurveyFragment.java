/*
 * Shows the channel's poll in a list and lets the user vote from it. One list is handed to the
 * adapter and is only ever changed in place, so refresh and ad-failure updates reach the screen
 * through the adapter's notify calls. RequestHelper fetches the poll when the view is created and
 * on each pull, and its listener fills the list. A successful vote fetches the poll again and
 * takes the poll banner off every ListViewFragment page in the activity.
 */
package com.belroto.partnerkukuli.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.adapters.SurveyAdapter;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;

import java.util.ArrayList;

/**
 * The poll page: the channel's poll with its answers (and, once voted, their shares) under a pull
 * to refresh. A tap on an answer votes for it.
 */
public class SurveyFragment extends Fragment implements SurveyAdapter.Listener {

    /**
     * Rows of mixed types for the adapter; the same instance stays with the adapter for the
     * fragment's life.
     */
    private final ArrayList<Object> objects = new ArrayList<>();
    private SurveyAdapter adapter;
    private PullRefreshLayout swipeRefreshLayout;
    private RequestHelper requestHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_survey, container, false);
        adapter = new SurveyAdapter(getActivity(), R.layout.layout_item_survey, objects, MainActivity.utils, MainActivity.localStorage);
        adapter.setListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // requestHelper is assigned only further down, but this runs on a pull, when the
                // field is already set.
                requestHelper.fetchSurvey();
            }
        });
        requestHelper = new RequestHelper(getActivity(), ((com.belroto.partnerkukuli.PartnerApplication) getActivity().getApplicationContext()).getClient(),
                MainActivity.utils, MainActivity.localStorage);
        requestHelper.setListener(new RequestHelperListener() {
            @Override
            public void onSurveyRefresh(ArrayList<Object> surveys) {
                // The spinner stops before the null check, so a failed fetch still ends the pull
                // while leaving the old rows on screen.
                swipeRefreshLayout.setRefreshing(false);
                if (surveys == null) return;
                objects.clear();
                objects.addAll(surveys);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSurveyVoted() {
                // Fetching again replaces the answers with the rows the server now returns after
                // the vote.
                requestHelper.fetchSurvey();
                // The instanceof test also passes over any null entries in the manager's list.
                for (Fragment page : getActivity().getSupportFragmentManager().getFragments()) {
                    if (page instanceof ListViewFragment) ((ListViewFragment) page).removeSurveyBanner();
                }
            }
        });
        requestHelper.fetchSurvey();
        return view;
    }

    @Override
    public void onClickedSurvey(String itemId, int position) {
        // Votes only if nothing is stored for the current poll. For example, poll id "7" is looked
        // up as "survey_voted_7", and an empty value allows the vote.
        if (MainActivity.localStorage.getString("survey_voted_" + MainActivity.localStorage.getString("settings.poll.id", ""), "").equals("")) {
            requestHelper.voteSurvey(itemId);
        }
    }

    @Override
    public void onAdLoaded(int position) {
    }

    @Override
    public void onAdFailed(int position) {
        // A position outside the current list, such as -1 or one from before a refresh shortened
        // it, is ignored.
        if (position >= 0 && position < objects.size()) {
            objects.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }
}
