/*
 * Shows a mechanic's dashboard, filling the name, mobile number and tier label from the User
 * handed to start, and adding an unread count from the server to the alert label. start builds the
 * fragment, stores the user in a field and replaces the container's content. When the activity is
 * created, setUI fills the views and loadNotificationCount starts an asynchronous request whose
 * reply rewrites the alert label. Click handlers reached through the view binding open the alerts,
 * UPI verify, UPI manage and balance check screens. The pending count request is cancelled on
 * detach and on destroy.
 */
package com.valbelix.remap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.widget.TextView;

import com.valbelix.loyaltylibrary.modal.java.NotificationCount;
import com.valbelix.loyaltylibrary.modal.kotlin.User;
import com.valbelix.loyaltylibrary.server.RestAPI;
import com.valbelix.loyaltylibrary.util.AppUtils;
import com.valbelix.remap.R;
import com.valbelix.remap.activity.AlertsActivity;
import com.valbelix.remap.activity.MechanicBalanceCheckActivity;
import com.valbelix.remap.activity.MechanicManageUPIActivity;
import com.valbelix.remap.util.ToastUtil;

import io.paperdb.Paper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MechanicDashboardFragment extends BaseFragment {

    /**
     * Used as the fragment tag in start's replace transaction.
     */
    public static final String TAG = MechanicDashboardFragment.class.getCanonicalName();

    AppCompatTextView actvUserName;

    AppCompatTextView actvMobileNumber;

    AppCompatTextView actvAlert;

    TextView tvTier;


    /**
     * Held only in this field and not in the arguments bundle, so a fragment re-created by the
     * system has no user and setUI leaves the views untouched.
     */
    private User user;

    /**
     * Kept so onDetach and onDestroy can cancel a request still in flight.
     */
    private Call<NotificationCount> notificationCountCall;

    public static void start(FragmentManager manager, int container, User user) {
        MechanicDashboardFragment fragment = MechanicDashboardFragment.newInstance();
        // The user must be set before the commit so it is in place when onActivityCreated calls
        // setUI.
        fragment.setUser(user);
        manager.beginTransaction().replace(container, fragment, TAG).commit();
    }


    void alert() {
        // Without a network the alerts screen is not opened and the label keeps its count.
        if (!AppUtils.INSTANCE.isNetworkAvailable(getActivity())) {
            ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.error_network);
            return;
        }
        // Resets the label to plain text, dropping any "(n)" count, before the alerts screen
        // opens.
        actvAlert.setText(R.string.lbl_alert);
        Intent intent = new Intent(getActivity(), AlertsActivity.class);
        getActivity().startActivity(intent);

    }

    void verifyUPI() {
        Intent intent = new Intent(getActivity(), MechanicManageUPIActivity.class);
        // true selects the verify flow; manageUPI opens the same activity with false.
        intent.putExtra("is_verify", true);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setUI();
        loadNotificationCount();
    }

    private void loadNotificationCount() {
        // The request is authorised with the user stored in Paper under "user", not with the user
        // field; an empty User is used when nothing is stored.
        User user = Paper.book().read("user", new User());
        notificationCountCall = RestAPI.INSTANCE.service(user).notificationCount();
        notificationCountCall.enqueue(new Callback<NotificationCount>() {
            @Override
            public void onResponse(Call<NotificationCount> call, Response<NotificationCount> response) {
                NotificationCount notificationCount = response.body();
                // With a count of 3 the label reads the alert text followed by "(3)"; a missing
                // body or a count of 0 or less shows the plain text.
                if (notificationCount != null && notificationCount.getCount() > 0) {
                    actvAlert.setText(getString(R.string.lbl_alert) + "(" + notificationCount.getCount() + ")");
                } else
                    actvAlert.setText(R.string.lbl_alert);
            }

            @Override
            public void onFailure(Call<NotificationCount> call, Throwable t) {
                // A cancelled call also ends here, so this check keeps the toast from showing
                // after the fragment has gone.
                if (!isAdded()) return;
                ToastUtil.INSTANCE.showToastmsg(getActivity(), "problem");
            }
        });
    }

    private void setUI() {
        if (user != null) {
            actvMobileNumber.setText(user.getMobileNo1());
            actvUserName.setText(user.getName());
            String tier = user.getTier();
            // The first letter of the tier, ignoring case, picks the label: "Gold" gives gold and
            // "platinum" gives platinum, while a tier starting with any other letter leaves tvTier
            // unchanged.
            if (!TextUtils.isEmpty(tier)) {
                if (tier.toLowerCase().startsWith("g")) {
                    // The gold branch sets only the text and keeps whatever drawable the layout
                    // gives tvTier.
                    tvTier.setText(R.string.lbl_gold);
                } else if (tier.toLowerCase().startsWith("p")) {
                    tvTier.setText(R.string.lbl_platinum);
                    tvTier.setCompoundDrawablesWithIntrinsicBounds(R.drawable.platinum, 0, 0, 0);
                } else if (tier.toLowerCase().startsWith("s")) {
                    tvTier.setText(R.string.lbl_silver);
                    tvTier.setCompoundDrawablesWithIntrinsicBounds(R.drawable.silver, 0, 0, 0);
                } else if (tier.toLowerCase().startsWith("d")) {
                    tvTier.setText(R.string.lbl_diamond);
                    tvTier.setCompoundDrawablesWithIntrinsicBounds(R.drawable.diamond, 0, 0, 0);
                }
            } else {
                // An empty or null tier is shown as silver.
                tvTier.setText(R.string.lbl_silver);
                tvTier.setCompoundDrawablesWithIntrinsicBounds(R.drawable.silver, 0, 0, 0);
            }
        }

    }

    void manageUPI() {
        Intent intent = new Intent(getActivity(), MechanicManageUPIActivity.class);
        intent.putExtra("is_verify", false);
        getActivity().startActivity(intent);
    }

    void balanceCheck() {
        Intent intent = new Intent(getActivity(), MechanicBalanceCheckActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    protected Fragment getChild() {
        return this;
    }

    @Override
    public int getLayOutView() {
        return R.layout.fragment_dashboard_layout;
    }

    public static MechanicDashboardFragment newInstance() {
        // The bundle starts empty and only gives the fragment an arguments object.
        Bundle args = new Bundle();
        MechanicDashboardFragment fragment = new MechanicDashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The same cancel runs in onDestroy; each one checks only that a call was started.
        if (notificationCountCall != null) {
            notificationCountCall.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationCountCall != null) {
            notificationCountCall.cancel();
        }
    }
}
