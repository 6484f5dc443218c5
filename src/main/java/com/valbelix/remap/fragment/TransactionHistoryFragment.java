/*
 * Lists the stored user's transaction history under three column headers: coupon, points and date.
 * When the activity is created, the header texts are set first and then the history is requested
 * through RestAPI while a progress indicator is shown. A non-empty list goes to a
 * TransactionHistoryAdapter and the list is shown. An empty or missing body shows the no-data text
 * instead. A failure stops the indicator and shows an OK dialog titled with the transaction
 * history label.
 */
package com.valbelix.remap.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.loyaltylibrary.modal.java.TransactionHistory;
import com.valbelix.loyaltylibrary.modal.kotlin.User;
import com.valbelix.loyaltylibrary.server.RestAPI;
import com.valbelix.remap.R;
import com.valbelix.remap.util.ProgressUtil;
import com.valbelix.remap.view.adapter.TransactionHistoryAdapter;

import io.paperdb.Paper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Transaction history fragment
 */
public class TransactionHistoryFragment extends BaseFragment {

  private static final String TAG = TransactionHistoryFragment.class.getCanonicalName();

  ListView listView;
  TextView tvNodata;
  /**
   * Column headers whose texts are filled in code by setHeaderNames rather than taken from the
   * layout.
   */
  AppCompatTextView actvHeader2;
  AppCompatTextView actvHeader1;
  AppCompatTextView actvHeader3;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    // The headers are set before the request, so they show while the history is loading.
    setHeaderNames();
    loadTransactionHistory();
  }

  private void setHeaderNames() {
    actvHeader1.setText(R.string.header_coupon);
    actvHeader2.setText(R.string.header_points);
    actvHeader3.setText(R.string.header_date);
  }

  @Override
  protected int getLayOutView() {
    return R.layout.fragment_transaction_history_layout;
  }

  private void loadTransactionHistory() {
    ProgressUtil.show(getActivity());
    // The user is read from Paper storage under the key "user"; when nothing is stored, a new User
    // is used and the request still goes out.
    User user = Paper.book().read("user", new User());
    RestAPI.INSTANCE.service(user).transactionHisoty().enqueue(new Callback<List<TransactionHistory>>() {
      @Override
      public void onResponse(Call<List<TransactionHistory>> call, Response<List<TransactionHistory>> response) {

        List<TransactionHistory> transactionHistoryList = response.body();
        // A null body, as Retrofit gives for a non-success status, and an empty list both lead to
        // the no-data branch.
        if (transactionHistoryList != null && transactionHistoryList.size() > 0) {
          TransactionHistoryAdapter transactionHistoryAdapter =
              new TransactionHistoryAdapter(getActivity(), transactionHistoryList);
          listView.setAdapter(transactionHistoryAdapter);
          // The adapter is new and already holds the list, so this call only asks the list to
          // redraw.
          transactionHistoryAdapter.notifyDataSetChanged();
          listView.setVisibility(View.VISIBLE);
          tvNodata.setVisibility(View.GONE);
        } else {
          tvNodata.setVisibility(View.VISIBLE);
          listView.setVisibility(View.GONE);
        }

        // Stopped on both branches, after the visibility changes.
        ProgressUtil.stop();
      }

      @Override
      public void onFailure(Call<List<TransactionHistory>> call, Throwable t) {
        ProgressUtil.stop();
        ProgressUtil.showDialogMessageOK(getActivity(), getString(R.string.lbl_transaction_history),
            getString(R.string.error_problem_occured), false);
      }
    });
  }

  /**
   * Replaces whatever fragment occupies containerId with a new instance, tagged with the class's
   * canonical name.
   */
  public static void start(FragmentManager fragmentManager, int containerId) {
    TransactionHistoryFragment transactionHistoryFragment = TransactionHistoryFragment.newInstance();
    fragmentManager.beginTransaction().replace(containerId, transactionHistoryFragment, TAG).commit();
  }

  public static TransactionHistoryFragment newInstance() {
    Bundle b = new Bundle();
    TransactionHistoryFragment fragment = new TransactionHistoryFragment();
    fragment.setArguments(b);
    return fragment;
  }

  @Override protected Fragment getChild() {
    return this;
  }
}
