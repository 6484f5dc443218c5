/*
 * Lists the user's notifications. On activity creation it shows a progress indicator, fetches the
 * list for the stored user asynchronously with Retrofit, and either fills listView through an
 * AlertAdapter or shows the no-data text instead. The views must already be bound by
 * BaseFragment.onCreateView before the callback touches them.
 */
package com.valbelix.remap.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.loyaltylibrary.modal.java.Notification;
import com.valbelix.loyaltylibrary.modal.kotlin.User;
import com.valbelix.loyaltylibrary.server.RestAPI;
import com.valbelix.remap.R;
import com.valbelix.remap.constants.Constants;
import com.valbelix.remap.util.ProgressUtil;
import com.valbelix.remap.util.ToastUtil;
import com.valbelix.remap.view.adapter.AlertAdapter;

import io.paperdb.Paper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertsFragment extends BaseFragment {

    private static final String TAG = AlertsFragment.class.getCanonicalName();

    ListView listView;
    TextView tvNodata;

    /**
     * replace removes whatever fragment is in containerId; commit schedules the change rather than
     * applying it immediately.
     */
    public static void start(FragmentManager fm, int containerId) {

        AlertsFragment fragment = AlertsFragment.newInstance();
        fm.beginTransaction().replace(containerId, fragment, TAG).commit();
    }

    public static AlertsFragment newInstance() {
        Bundle args = new Bundle();
        AlertsFragment fragment = new AlertsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Fragment getChild() {
        return this;
    }

    @Override
    protected int getLayOutView() {
        return R.layout.fragment_alerts_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // By this point onCreateView has run and ButterKnife has bound listView and tvNodata, so
        // the request's callback can use them.
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        loadAlerts();
    }

    private void loadAlerts() {

        ProgressUtil.show(getActivity());
        // With no stored user an empty User is used, and the request is still sent with it.
        User aUser = Paper.book().read(Constants.KEY_USER, new User());
        Call<List<Notification>> call = RestAPI.INSTANCE.service(aUser).notifications();
        call.enqueue(new Callback<List<Notification>>() {
            @Override
            public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
                List<Notification> notify = response.body();

                // A null or empty list both take the no-data branch; exactly one of tvNodata and
                // listView is left visible.
                if (notify != null && notify.size() > 0) {
                    AlertAdapter adapter = new AlertAdapter(getActivity(), notify);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    tvNodata.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    tvNodata.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                // The progress indicator is stopped on both branches and in onFailure, so each
                // started request ends it once.
                ProgressUtil.stop();
            }

            @Override
            public void onFailure(Call<List<Notification>> call, Throwable t) {
                ProgressUtil.stop();
                ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.error_problem_occured);
            }
        });
    }
}
