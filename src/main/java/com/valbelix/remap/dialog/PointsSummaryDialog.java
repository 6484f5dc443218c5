/*
 * Shows a modal dialog that summarises the stored user's points: accumulated, redeemed and current
 * balance, under a date label. onCreateDialog inflates the body and a custom header, binds the
 * text views with ButterKnife, fills them through setUI, then wraps both in an AlertDialog with a
 * single OK button.
 */
package com.valbelix.remap.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valbelix.loyaltylibrary.modal.kotlin.User;
import com.valbelix.loyaltylibrary.util.DateUtil;
import com.valbelix.remap.R;
import com.valbelix.remap.constants.Constants;

import io.paperdb.Paper;

public class PointsSummaryDialog extends DialogFragment {

    AppCompatTextView actvPointsDate;

    TextView tvPointsAccumulated;
    TextView tvPointsRedeemed;
    TextView tvPointsBalance;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog dialog;

        View dialoglayout = LayoutInflater.from(getActivity()).inflate(R.layout.points_dialog_layout, null);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_dialog, null);

        // Must run before setUI, because the four text view fields stay null until
        // PointsSummaryDialog_ViewBinding fills them from dialoglayout.
        ButterKnife.bind(this, dialoglayout);

        // onCreateDialog runs on the main thread, where runOnUiThread executes the Runnable at
        // once, so the views are filled before the dialog is built.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUI();
            }
        });

        dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(header)
                .setView(dialoglayout)
                .setNeutralButton(android.R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    private void setUI() {
        // Falls back to an empty User when nothing is stored under KEY_USER, so the dialog still
        // opens.
        User aUser = Paper.book().read(Constants.KEY_USER, new User());
        Double pointsAccumulated = aUser.getPointsAccumlated();
        Double pointsRedeemed = aUser.getPointsRedeemed();
        String pointsBalance = aUser.getTotalCurrentBalance();
        String pointsDate = DateUtil.INSTANCE.getByFormat("dd-MMM-yyyy");

        actvPointsDate.setText(getString(R.string.lbl_points_date) + " " + pointsDate);
        // Concatenating with an empty string prints the Double in Java's format, so 120 points
        // shows as 120.0; the balance is already a String and is shown unchanged.
        tvPointsAccumulated.setText(pointsAccumulated + "");
        tvPointsBalance.setText(pointsBalance);
        tvPointsRedeemed.setText(pointsRedeemed + "");
    }
}
