/*
 * Shows a logged-in mechanic's points summary: accumulated, redeemed, balance and lapsed points,
 * plus the current date. Once the activity is created, it fetches points for the cached login user
 * through RestAPI, with a progress indicator shown while the call is pending. A response with a
 * body fills the five text views through setPointsData. An empty body falls back to setUI, which
 * writes zeros. A failed call shows a toast. Both callbacks return before touching views or
 * resources when the fragment is no longer added.
 */
package com.valbelix.remap.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.valbelix.loyaltylibrary.modal.kotlin.Points;
import com.valbelix.loyaltylibrary.modal.kotlin.User;
import com.valbelix.loyaltylibrary.server.RestAPI;
import com.valbelix.loyaltylibrary.util.DateUtil;
import com.valbelix.remap.R;
import com.valbelix.remap.util.AppUtils;
import com.valbelix.remap.util.CacheUtils;
import com.valbelix.remap.util.ProgressUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MechanicPointsSummaryFragment extends BaseFragment {
    private static final String TAG = MechanicPointsSummaryFragment.class.getCanonicalName();

    private User user;

    TextView tvPointsDate;

    TextView tvPointsAccumulated;

    TextView tvPointsRedeemed;

    TextView tvPointsBalance;

    TextView tvLapsedPoints;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);

        // The request starts here because the progress indicator and the callbacks need a context.
        fetchPoints();
    }

    /**
     * Fallback display used when the server answers without a body: the date label is still
     * filled, and all four counters read 0.
     */
    private void setUI() {
        String date = DateUtil.INSTANCE.getByFormat("dd-MMM-yyyy");
        tvPointsDate.setText(getString(R.string.lbl_points_date) + " " + date);
        tvPointsAccumulated.setText("0");
        tvPointsBalance.setText("0");
        tvPointsRedeemed.setText("0");
        tvLapsedPoints.setText("0");
    }

    @Override
    protected int getLayOutView() {
        return R.layout.fragment_mechanic_points_summary;
    }

    /**
     * Builds the fragment, hands it the user and replaces whatever occupies containerId, tagged
     * with the class's canonical name; the user is kept in a field, not in the arguments bundle.
     */
    public static void start(FragmentManager fragmentManager, int containerId, User user) {
        MechanicPointsSummaryFragment mechanicPointsSummaryFragment = MechanicPointsSummaryFragment.newInstance();
        mechanicPointsSummaryFragment.setUser(user);
        fragmentManager.beginTransaction().replace(containerId, mechanicPointsSummaryFragment, TAG).commit();
    }

    /**
     * An empty arguments bundle is attached so getArguments returns a bundle rather than null.
     */
    public static MechanicPointsSummaryFragment newInstance() {
        Bundle b = new Bundle();
        MechanicPointsSummaryFragment fragment = new MechanicPointsSummaryFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override protected Fragment getChild() {
        return this;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private void fetchPoints() {
        ProgressUtil.show(getContext());
        User loginUser = CacheUtils.INSTANCE.getLoginUser();
        // Without a login id no request is sent; the progress indicator is stopped, and the text
        // views are left unfilled.
        if (loginUser.getId() == null) {
            ProgressUtil.stop();
            return;
        }
        RestAPI.INSTANCE.service(loginUser).getPoints(loginUser.getId()).enqueue(new Callback<Points>() {
            @Override
            public void onResponse(Call<Points> call, Response<Points> response) {
                ProgressUtil.stop();
                // stop is called before this check so it runs even when the fragment was removed
                // while the request was pending.
                if (!isAdded()) return;
                if (response.body() != null) {
                    setPointsData(response.body());
                } else {
                    setUI();
                }
            }

            @Override
            public void onFailure(Call<Points> call, Throwable t) {
                ProgressUtil.stop();
                if (!isAdded()) return;
                AppUtils.INSTANCE.showToast(getContext(), getString(R.string.error_problem_occured));
            }
        });
    }

    /**
     * Each value arrives as a string, is parsed as a double, then truncated toward zero by the int
     * cast; for example "1250.75" shows as 1250 and "-3.9" as -3. All four parses run before the
     * first setText, so if any value fails to parse, no view changes.
     */
    private void setPointsData(Points points) {
        try{
            int total = (int)Double.parseDouble(points.getTotal());
            int balance = (int) Double.parseDouble(points.getBalance());
            int redeemed = (int)Double.parseDouble(points.getRedeemed());
            int lapsed = (int)Double.parseDouble(points.getLapsed());

            tvPointsAccumulated.setText(""+total);
            tvPointsBalance.setText(""+balance);
            tvPointsRedeemed.setText(""+redeemed);
            tvLapsedPoints.setText(""+lapsed);
            String date = DateUtil.INSTANCE.getByFormat("dd-MMM-yyyy");
            tvPointsDate.setText(getString(R.string.lbl_points_date) + " " + date);
        }catch (NumberFormatException nEx){
            nEx.printStackTrace();
        }
    }
}
