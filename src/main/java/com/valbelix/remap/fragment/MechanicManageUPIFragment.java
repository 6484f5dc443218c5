/*
 * Lets a mechanic collect product codes, typed or scanned from a barcode, and either verify them
 * one at a time or submit a batch for points. The mode comes from the "is_verify" argument. In
 * verify mode each accepted code is also sent to the server at once and the submit button is
 * hidden. Otherwise codes gather in barcodes, with their count shown on the submit button, until
 * submitUPIs sends them together. Server results become CouponStatus rows in couponStatuses, which
 * both paths share and which a fresh MechanicCouponStatusAdapter shows after each change.
 * processCouponList also credits points for accepted codes to the user stored in Paper under
 * "user".
 */
package com.valbelix.remap.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.vision.barcode.Barcode;
import com.notbytes.barcode_reader.BarcodeReaderActivity;
import com.valbelix.loyaltylibrary.modal.CaptureResponse;
import com.valbelix.loyaltylibrary.modal.CaptureSale;
import com.valbelix.loyaltylibrary.modal.java.CouponStatus;
import com.valbelix.loyaltylibrary.modal.java.CouponVerify;
import com.valbelix.loyaltylibrary.modal.kotlin.User;
import com.valbelix.loyaltylibrary.server.RestAPI;
import com.valbelix.loyaltylibrary.util.AppUtils;
import com.valbelix.remap.R;
import com.valbelix.remap.util.PermissionUtils;
import com.valbelix.remap.util.ProgressUtil;
import com.valbelix.remap.util.ToastUtil;
import com.valbelix.remap.view.adapter.MechanicCouponStatusAdapter;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MechanicManageUPIFragment extends BaseFragment {

    /**
     * Request code that onActivityResult matches to pick out the scanner's result.
     */
    private static final int BARCODE_READER_ACTIVITY_REQUEST = 1208;
    private static final String TAG = MechanicManageUPIFragment.class.getCanonicalName();
    AppCompatButton acbtnSubmitUPI;

    EditText etScanCode;

    ListView listView;

    AppCompatTextView actvNoCouponsScanned;

    /**
     * Result rows shown in the list. Both verify and submit responses add to it and nothing here
     * clears it, so rows from earlier submissions stay listed.
     */
    private List<CouponStatus> couponStatuses = new ArrayList<>();

    /**
     * Codes waiting for submitUPIs; cleared only after a submit reply with at least one entry.
     */
    private List<String> barcodes = new ArrayList<>();

    /**
     * Number of codes added since the last successful submit, shown on the submit button as "(n)".
     */
    private int count = 0;

    /**
     * Read back from the arguments in onActivityCreated, so the mode survives re-creation of the
     * fragment.
     */
    private boolean isFromVerify;

    CompoundButton autoFocus;
    CompoundButton useFlash;

    public static void start(FragmentManager manager, int container, boolean isFromVerify) {
        MechanicManageUPIFragment fragment = MechanicManageUPIFragment.newInstance();
        fragment.setIsFromVerify(isFromVerify);
        // Written to the arguments as well as the field, because onActivityCreated reads the mode
        // from there.
        fragment.getArguments().putBoolean("is_verify", isFromVerify);
        manager.beginTransaction().replace(container, fragment, TAG).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        isFromVerify = getArguments().getBoolean("is_verify");
        if (isFromVerify)
            acbtnSubmitUPI.setVisibility(View.GONE);
        else {
            acbtnSubmitUPI.setVisibility(View.VISIBLE);
            // A new fragment has count 0, so submit starts disabled until verify adds the first
            // code.
            if (count == 0)
                acbtnSubmitUPI.setEnabled(false);
        }
        // Shows the empty label or the list depending on whether couponStatuses has rows.
        showLast5Transactions();
    }

    void scan() {
        // Camera permission is checked at runtime only from Android 6.0; on older versions it is
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.Companion.isPermissionGranted(getActivity(),
                    Manifest.permission.CAMERA)) {
                // When permission is missing this call only requests it, and the scanner is not
                // launched.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                        PermissionUtils.Companion.getREQUEST_CAMERA_PERMISSION());
            } else {
                scanOnClickOuter();
            }
        } else {
            scanOnClickOuter();
        }
    }

    private void scanOnClickOuter() {
        Intent launchIntent = BarcodeReaderActivity.getLaunchIntent(getContext(), true, false);
        startActivityForResult(launchIntent, BARCODE_READER_ACTIVITY_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK, such as a cancelled scan, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == BARCODE_READER_ACTIVITY_REQUEST && data != null) {
            Barcode barcode = data.getParcelableExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE);
            // The raw barcode text goes into the code field unchanged; verify must still run to
            // check and add it.
            String barcodeValue = barcode.rawValue;
            etScanCode.setText("");
            etScanCode.setText(barcodeValue);
        }
    }

    private void handleUnprocessedCode(String unprocessedCode) {
        if (!TextUtils.isEmpty(unprocessedCode)) {
            // Keeps only the last path segment, so "codes/batch/ABCDEFGHIJK" yields "ABCDEFGHIJK";
            // text without slashes is used whole.
            Uri uri = Uri.parse(unprocessedCode.toString());
            String code = uri.getLastPathSegment();
            handleCode(code);
        }
    }

    private void handleCode(String code) {
        try {
            etScanCode.setText("");
            etScanCode.setText(code);
        } catch (IllegalArgumentException e) {
            // Should not happen but better safe than sorry.
        }
    }

    void submitUPIs() {
        // Submit is hidden while the request runs, so it cannot be sent twice. Every exit path
        // shows it again while the fragment is added.
        acbtnSubmitUPI.setVisibility(View.GONE);
        ProgressUtil.show(getActivity());
        // Without a network the request is not sent, and the progress dialog and button are
        // restored first.
        if (!AppUtils.INSTANCE.isNetworkAvailable(getActivity())) {
            ProgressUtil.stop();
            acbtnSubmitUPI.setVisibility(View.VISIBLE);
            ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.error_network);
            return;
        }
        // An empty batch is not sent; the code field gets focus and shows an error.
        if (barcodes.size() == 0) {
            etScanCode.requestFocus();
            ProgressUtil.stop();
            acbtnSubmitUPI.setVisibility(View.VISIBLE);
            etScanCode.setError(getString(R.string.error_enter_qr_code));
            return;
        }
        // The sale carries every pending code and the stored user, marked as reported through the
        // app.
        User user = Paper.book().read("user", new User());
        CaptureSale captureSale = new CaptureSale();
        captureSale.setBarcodes(barcodes);
        captureSale.setUser(user);
        captureSale.setReportedThrough(getString(R.string.lbl_app));
        RestAPI.INSTANCE.service(user).sale(captureSale).enqueue(new Callback<List<CaptureResponse>>() {
            @Override
            public void onResponse(Call<List<CaptureResponse>> call, Response<List<CaptureResponse>> response) {
                // Progress is stopped before the isAdded check so the dialog closes even when the
                // fragment has gone.
                ProgressUtil.stop();
                if (!isAdded()) return;
                acbtnSubmitUPI.setVisibility(View.VISIBLE);
                List<CaptureResponse> list = response.body();
                // A missing or empty list shows an error dialog and keeps the pending codes for
                // another try.
                if (list == null || list.isEmpty()) {
                    ProgressUtil.showDialogMessageOK(getActivity(), getString(R.string.lbl_add_UNI),
                            getString(R.string.error_problem_occured), false);
                    acbtnSubmitUPI.setVisibility(View.VISIBLE);
                } else {
                    // A non-empty reply resets the pending batch and adds one row per returned
                    // code.
                    processCouponList(list);
                    showLast5Transactions();
                }
                acbtnSubmitUPI.setVisibility(View.VISIBLE);
                ProgressUtil.stop();
            }

            @Override
            public void onFailure(Call<List<CaptureResponse>> call, Throwable t) {
                ProgressUtil.stop();
                if (!isAdded()) return;
                acbtnSubmitUPI.setVisibility(View.VISIBLE);
                ProgressUtil.showDialogMessageOK(getActivity(), getString(R.string.lbl_add_UNI),
                        getString(R.string.error_problem_occured), false);
            }
        });

    }

    private void processCouponList(List<CaptureResponse> captureResponses) {
        // Resetting first makes codes entered after this submit start a new batch; the button then
        // reads "(0)" followed by the submit label.
        barcodes.clear();
        count = 0;
        etScanCode.setText("");
        acbtnSubmitUPI.setText("(" + count + ")" + " " + getString(R.string.lbl_submit_codes));
        for (CaptureResponse response : captureResponses) {
            CouponStatus couponStatus = new CouponStatus();
            couponStatus.setUpiCode(response.getBarcode());
            couponStatus.setStatus(response.getDesc());
            // The description is shown as the status, and the message is used when the description
            // is empty.
            if (TextUtils.isEmpty(couponStatus.getStatus()))
                couponStatus.setStatus(response.getMessage());
            couponStatuses.add(couponStatus);
            // Only entries whose value is 0 credit points to the stored user.
            if (response.getValue() == 0) {
                double pts = response.getPointsRedeemed();
                User user = Paper.book().read("user", new User());
                // Accumulated points are truncated to a whole number before the addition. With
                // 120.7 stored and 50 from this entry, 170.0 becomes the new accumulated total;
                // with 30 already redeemed the balance string becomes "140".
                double modifiedPoints = (int) user.getPointsAccumlated() + pts;
                user.setPointsAccumlated(modifiedPoints);
                modifiedPoints = modifiedPoints - user.getPointsRedeemed();
                user.setTotalCurrentBalance("" + (int) modifiedPoints);
                couponStatus.setPoints(getString(R.string.lbl_points_display) + " " + response.getPointsRedeemed());
                // Written back for each entry, so the next entry reads the updated totals.
                Paper.book().write("user", user);
            }
        }
        // A new adapter over the whole list is set each time instead of updating the previous one.
        MechanicCouponStatusAdapter couponStatusAdapter = new MechanicCouponStatusAdapter(getActivity(), couponStatuses, isFromVerify);
        listView.setAdapter(couponStatusAdapter);
        listView.setVisibility(View.VISIBLE);
        actvNoCouponsScanned.setVisibility(View.GONE);
        couponStatusAdapter.notifyDataSetChanged();
    }


    void verify() {
        String upi = etScanCode.getText().toString();
        // A code must be non-empty and exactly 11 characters before it is accepted, in either
        // mode.
        if (TextUtils.isEmpty(upi)) {
            etScanCode.requestFocus();
            etScanCode.setError(getString(R.string.error_enter_qr_code));
            return;
        } else if (upi.length() != 11) {
            etScanCode.requestFocus();
            etScanCode.setError(getString(R.string.error_qr_code_lenth));
            return;
        }
        if (isFromVerify) {
            // In verify mode the code is checked with the server at once; without a network the
            // method returns before the code is added to the batch.
            if (!AppUtils.INSTANCE.isNetworkAvailable(getActivity())) {
                ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.error_network);
                return;
            }
            ProgressUtil.show(getActivity());
            User user = Paper.book().read("user", new User());
            CouponVerify couponVerify = new CouponVerify();
            couponVerify.setCoupon(upi);
            couponVerify.setCouponOrTextMsg(upi);
            couponVerify.setReportedThrough(getString(R.string.lbl_app));
            couponVerify.setLoginUserId(user.getId());
            couponVerify.setMobileNo(user.getContactNo());
            RestAPI.INSTANCE.service(user).verifyUPI(couponVerify).enqueue(new Callback<CouponStatus>() {
                @Override
                public void onResponse(Call<CouponStatus> call, Response<CouponStatus> response) {
                    // If the fragment has gone, only the progress dialog is closed.
                    if (!isAdded()) { ProgressUtil.stop(); return; }
                    CouponStatus couponStatus = response.body();
                    if (couponStatus == null) {
                        ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.please_try_again);
                        ProgressUtil.stop();
                        return;
                    }
                    // A status equal to the lbl_invalid text, ignoring case, is replaced with the
                    // not_genuine text.
                    if (couponStatus.getStatus().equalsIgnoreCase(getString(R.string.lbl_invalid)))
                        couponStatus.setStatus(getString(R.string.not_genuine));
                    // Each verified code adds one row, and verifying the same code again adds
                    // another.
                    couponStatuses.add(couponStatus);

                    MechanicCouponStatusAdapter couponStatusAdapter = new MechanicCouponStatusAdapter(getActivity(), couponStatuses, isFromVerify);
                    listView.setAdapter(couponStatusAdapter);
                    listView.setVisibility(View.VISIBLE);
                    actvNoCouponsScanned.setVisibility(View.GONE);
                    couponStatusAdapter.notifyDataSetChanged();
                    ProgressUtil.stop();
                }

                @Override
                public void onFailure(Call<CouponStatus> call, Throwable t) {
                    ProgressUtil.stop();
                    if (!isAdded()) return;
                    ProgressUtil.showDialogMessageOK(getActivity(), getString(R.string.lbl_verify_UNI),
                            getString(R.string.error_problem_occured), false);
                }
            });
        }
        // Runs in both modes once the code passes the checks. In verify mode the request above is
        // asynchronous, so this runs before its reply arrives. Codes are not checked for
        // duplicates, so the same code can appear twice in one batch.
        barcodes.add(upi);
        count = count + 1;
        acbtnSubmitUPI.setEnabled(true);
        acbtnSubmitUPI.setText("(" + count + ")" + " " + getString(R.string.lbl_submit_codes));
        // Cleared so the next scan or typed entry starts from an empty field.
        etScanCode.setText("");

    }


    private void showLast5Transactions() {
        // The empty label and the list swap visibility according to whether any result rows exist.
        if (couponStatuses == null || couponStatuses.size() == 0) {
            actvNoCouponsScanned.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else if (couponStatuses.size() != 0) {
            actvNoCouponsScanned.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Fragment getChild() {
        return this;
    }

    @Override
    protected int getLayOutView() {
        return R.layout.fragment_mechanic_manage_upi_layout;
    }

    public static MechanicManageUPIFragment newInstance() {
        // The empty bundle is filled by start with "is_verify", which onActivityCreated then
        // reads.
        Bundle args = new Bundle();
        MechanicManageUPIFragment fragment = new MechanicManageUPIFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the field; start also writes the value into the arguments, which is where
     * onActivityCreated reads it.
     */
    public void setIsFromVerify(boolean isFromVerify) {
        this.isFromVerify = isFromVerify;
    }

}
