/*
 * Lists the payout history for the stored user. When the activity is created, a progress indicator
 * is shown and the payout report is requested through RestAPI. A non-empty list goes to a
 * PayoutReportAdapter, and the list view is shown. An empty or missing body hides the list and
 * shows the no-data text instead. A failed request stops the indicator and shows an OK dialog
 * titled with the payout report label.
 */
package com.valbelix.remap.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.loyaltylibrary.modal.java.Payout;
import com.valbelix.loyaltylibrary.modal.kotlin.User;
import com.valbelix.loyaltylibrary.server.RestAPI;
import com.valbelix.remap.R;
import com.valbelix.remap.util.ProgressUtil;
import com.valbelix.remap.view.adapter.PayoutReportAdapter;

import io.paperdb.Paper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payout report fragment
 */
public class PayoutReportFragment extends BaseFragment {

  private static final String TAG = PayoutReportFragment.class.getCanonicalName();

  ListView listView;
  /**
   * This view and listView are shown in turn: exactly one of them is visible after a response.
   */
  TextView tvNodata;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    loadPayoutHistory();
  }

  @Override
  protected int getLayOutView() {
    return R.layout.fragment_payout_layout;
  }

  private void loadPayoutHistory() {
    ProgressUtil.show(getActivity());
    // The user is read from Paper storage under the key "user"; if nothing is stored, a new User
    // is used and the request is still sent.
    User user = Paper.book().read("user", new User());
    RestAPI.INSTANCE.service(user).payoutReport().enqueue(new Callback<List<Payout>>() {
      @Override
      public void onResponse(Call<List<Payout>> call, Response<List<Payout>> response) {

        List<Payout> payoutList = response.body();
        // A null body, which Retrofit gives for a non-success HTTP status, and an empty list are
        // handled the same way, by showing the no-data text.
        if (payoutList != null && payoutList.size() > 0) {
          PayoutReportAdapter payoutReportAdapter =
              new PayoutReportAdapter(getActivity(), payoutList);
          listView.setAdapter(payoutReportAdapter);
          payoutReportAdapter.notifyDataSetChanged();
          tvNodata.setVisibility(View.GONE);
          listView.setVisibility(View.VISIBLE);
        } else {
          tvNodata.setVisibility(View.VISIBLE);
          listView.setVisibility(View.GONE);
        }

        // The indicator is stopped on both branches, after the views are updated.
        ProgressUtil.stop();
      }

      @Override
      public void onFailure(Call<List<Payout>> call, Throwable t) {
        ProgressUtil.stop();
        ProgressUtil.showDialogMessageOK(getActivity(), getString(R.string.lbl_payout_report),
            getString(R.string.error_problem_occured), false);
      }
    });
  }

  public static void start(FragmentManager fragmentManager, int containerId) {
    PayoutReportFragment payoutReportFragment = PayoutReportFragment.newInstance();
    fragmentManager.beginTransaction().replace(containerId, payoutReportFragment, TAG).commit();
  }

  public static PayoutReportFragment newInstance() {
    Bundle b = new Bundle();
    PayoutReportFragment fragment = new PayoutReportFragment();
    fragment.setArguments(b);
    return fragment;
  }

  @Override protected Fragment getChild() {
    return this;
  }
}
