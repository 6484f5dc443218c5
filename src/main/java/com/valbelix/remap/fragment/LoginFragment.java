/*
 * Login screen: it validates the typed user name and password, fetches the user with those
 * credentials, stores the user and login preferences, and opens the screen that fits the user
 * type. A spinner switches the app language, saves the choice and restarts through SplashActivity.
 * Forgot-password sends the user name and shows the server's message in a dialog. Every network
 * callback stops the progress indicator and then returns early if the fragment is no longer added.
 */
package com.valbelix.remap.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.valbelix.loyaltylibrary.modal.Status;
import com.valbelix.loyaltylibrary.modal.kotlin.User;
import com.valbelix.loyaltylibrary.server.RestAPI;
import com.valbelix.loyaltylibrary.util.AppUtils;
import com.valbelix.remap.R;
import com.valbelix.remap.activity.DashboardActivity;
import com.valbelix.remap.activity.MechanicDashboardActivity;
import com.valbelix.remap.activity.OneTimeServiceActivity;
import com.valbelix.remap.activity.SplashActivity;
import com.valbelix.remap.constants.Constants;
import com.valbelix.remap.util.PrefUtil;
import com.valbelix.remap.util.ProgressUtil;
import com.valbelix.remap.util.ToastUtil;

import io.paperdb.Paper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment {

    private static final String TAG = LoginFragment.class.getCanonicalName();

    @BindView(R.id.etUserName)
    EditText etUserName;
    @BindView(R.id.etPassword)
    EditText etPassword;

    @BindView(R.id.acSpinner)
    AppCompatSpinner acSpinner;

    public static void start(FragmentManager fm, int containerId) {

        LoginFragment fragment = LoginFragment.newInstance();
        fragment.setFragmentManager(fm);
        fragment.setContainer(containerId);
        fm.beginTransaction().replace(containerId, fragment, TAG).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_old, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick({R.id.btnLogin})
    void login() {
        String userName = etUserName.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            etUserName.setError(getString(R.string.error_enter_user_name));
            etUserName.requestFocus();
            return;
        }

        String passwrod = etPassword.getText().toString();
        if (TextUtils.isEmpty(passwrod)) {
            etPassword.setError(getString(R.string.error_enter_password));
            etPassword.requestFocus();
            return;
        }

        doLogin(userName, passwrod);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // An empty string when no language has been saved yet.
        String language = Paper.book().read(Constants.KEY_LANGUAGE, "");

        if (!TextUtils.isEmpty(language)) {
            // Restoring the saved language also fires onSelectLanguage, which does nothing because
            // the spinner item then matches the stored value.
            int position = AppUtils.INSTANCE.getPosition(getActivity(), R.array.languages, language);
            acSpinner.setSelection(position);
        }
    }

    @OnClick({R.id.actvForgotPswd})
    void forgotPswd() {
        // The network check comes first here, while for login it happens inside doLogin after the
        // fields are checked.
        if (!AppUtils.INSTANCE.isNetworkAvailable(getActivity())) {
            ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.error_network);
            return;
        }

        String userName = etUserName.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            etUserName.setError(getString(R.string.error_enter_user_name));
            etUserName.requestFocus();
            return;
        }

        doForgotPswd(userName);
    }

    private void doForgotPswd(String userName) {
        ProgressUtil.show(getActivity());
        // The User carries only the user name; it is used both to build the service client and as
        // the request body.
        User aUser = new User();
        aUser.setUserId(userName);

        Call<Status> call = RestAPI.INSTANCE.service(aUser).forgotPswd(aUser);
        call.enqueue(new Callback<Status>() {
            @Override
            public void onResponse(Call<Status> call, Response<Status> response) {
                ProgressUtil.stop();
                // The response can arrive after the fragment is detached, when getActivity and
                // getString cannot be used, so the progress is stopped first and the rest is
                // skipped.
                if (!isAdded()) return;
                Status status = response.body();
                // Any non-null Status shows its message, whatever outcome it reports.
                if (status != null) {
                    ProgressUtil.showDialogMessageOK(getActivity(), getString(R.string.lbl_forgot_password), status.getMessage(), false);
                } else {
                    ProgressUtil.showDialogMessageOK(getActivity(), getString(R.string.lbl_forgot_password), getString(R.string.error_problem_occured), false);
                }
            }

            @Override
            public void onFailure(Call<Status> call, Throwable t) {
                ProgressUtil.stop();
                if (!isAdded()) return;
                ProgressUtil.showDialogMessageOK(getActivity(), getString(R.string.lbl_forgot_password), getString(R.string.error_problem_occured), false);
            }
        });
    }

    @OnItemSelected({R.id.acSpinner})
    void onSelectLanguage(int position) {

        String langauge = acSpinner.getSelectedItem().toString();
        String selectedLanguage = Paper.book().read(Constants.KEY_LANGUAGE, "");
        // With no saved choice the current language counts as english, so selecting an english
        // item on first run does not restart the app.
        if (TextUtils.isEmpty(selectedLanguage)) {
            selectedLanguage = "english";
        }

        // For example, saved english and spinner English match ignoring case, so nothing happens;
        // with spinner Hindi, the locale changes and the app restarts.
        if (!selectedLanguage.equalsIgnoreCase(langauge) && !langauge.isEmpty()) {
            String languageCode = AppUtils.INSTANCE.getLanguageCode(langauge);
            Configuration config = getActivity().getBaseContext().getResources().getConfiguration();
            Locale locale = new Locale(languageCode);

            // Saved before the restart, so after restart the saved value matches the restored
            // selection and the switch is not repeated.
            Paper.book().write(Constants.KEY_LANGUAGE, langauge);

            Locale.setDefault(locale);
            // From Android N the locale list is set; older versions use the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocales(new LocaleList(locale));
            } else {
                config.locale = locale;
            }
            getActivity().getBaseContext()
                    .getResources()
                    .updateConfiguration(config, getActivity()
                            .getBaseContext().getResources().getDisplayMetrics());

            // Restarting through SplashActivity and finishing this activity rebuilds the screens
            // under the new locale.
            startActivity(new Intent(getActivity(), SplashActivity.class));
            getActivity().finish();
        }
    }

    private void doLogin(String userName, String password) {
        if (!AppUtils.INSTANCE.isNetworkAvailable(getActivity())) {
            ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.error_network);
            return;
        }

        ProgressUtil.show(getActivity());
        // The client is built with the typed credentials, and getUser returns the matching user.
        Call<User> call = RestAPI.INSTANCE.service(userName, password).getUser();
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                ProgressUtil.stop();
                if (!isAdded()) return;
                User user = response.body();
                // A null body, such as from a rejected login, shows the invalid-credentials
                // message; transport failures reach onFailure and show the general error.
                if (user != null) {
                    // The typed credentials are copied onto the returned user before it is saved.
                    user.setUserId(userName);
                    user.setPassword(password);
                    setPreferences(user);

                } else {
                    ProgressUtil.showDialogMessageOK(getActivity(), getString(R.string.lbl_login), getString(R.string.error_invalid_credentails), false);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                ProgressUtil.stop();
                if (!isAdded()) return;
                ProgressUtil.showDialogMessageOK(getActivity(), getString(R.string.lbl_login), getString(R.string.error_problem_occured), false);
            }
        });
    }

    private void setPreferences(User user) {

        // Stored under KEY_USER, the record other screens read to build their service clients.
        Paper.book().write(Constants.KEY_USER, user);
        PrefUtil prefUtil = new PrefUtil(getActivity());
        prefUtil.setIsLoggedIn(true);
        prefUtil.setUserName(user.getUserId());
        prefUtil.setPassword(user.getPassword());
        // getUserType must be non-null here because equalsIgnoreCase is called on it.
        if (user.getUserType().equalsIgnoreCase(Constants.MECHANIC_TYPE)) {
            Integer isOts=user.getOts();
            // A mechanic whose ots value is exactly 0 goes to OneTimeServiceActivity; a null or
            // any other value goes to the mechanic dashboard; every other user type goes to
            // DashboardActivity.
            if(isOts!=null && isOts==0){
                startActivity(new Intent(getActivity(), OneTimeServiceActivity.class));
                getActivity().finish();
                return;
            }else {
                startActivity(new Intent(getActivity(), MechanicDashboardActivity.class));
            }

        } else {
            startActivity(new Intent(getActivity(), DashboardActivity.class));
        }
        // Finishing the activity keeps the back button from returning to the login screen.
        getActivity().finish();
    }

    public void setContainer(int containerId) {
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
    }
}
