/*
 * Shows a downloadable gallery list and opens a chosen item's file. A loader fetches the list with
 * a blocking Retrofit call, and onLoadFinished fills listView or shows the no-data text. A tap
 * reaches onIemClick through GalleryFragment_ViewBinding; it checks storage permission, posts a
 * download log asynchronously, and opens the file URL in another app. Progress indicators are
 * shown by onIemClick, saveDownloadLogs and onCreateLoader, and stopped by the callbacks and
 * onLoadFinished.
 */
package com.valbelix.remap.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.loyaltylibrary.modal.Status;
import com.valbelix.loyaltylibrary.modal.java.DownloadCentre;
import com.valbelix.loyaltylibrary.modal.java.DownloadCentreLog;
import com.valbelix.loyaltylibrary.modal.kotlin.User;
import com.valbelix.loyaltylibrary.server.APIService;
import com.valbelix.loyaltylibrary.server.RestAPI;
import com.valbelix.loyaltylibrary.util.WrappedAsyncTaskLoader;
import com.valbelix.remap.R;
import com.valbelix.remap.constants.Constants;
import com.valbelix.remap.util.PermissionUtils;
import com.valbelix.remap.util.ProgressUtil;
import com.valbelix.remap.util.ToastUtil;
import com.valbelix.remap.view.adapter.GalleryAdapter;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<DownloadCentre>> {

    private static final String TAG = GalleryFragment.class.getCanonicalName();

    /**
     * Bound by GalleryFragment_ViewBinding, which also routes item taps on listView to onIemClick.
     */
    ListView listView;
    TextView tvNodata;

    public static void start(FragmentManager fm, int containerId) {

        GalleryFragment fragment = GalleryFragment.newInstance();
        fm.beginTransaction().replace(containerId, fragment, TAG).commit();
    }

    public static GalleryFragment newInstance() {
        Bundle args = new Bundle();
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Fragment getChild() {
        return this;
    }

    @Override
    protected int getLayOutView() {
        return R.layout.fragment_gallery_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with this as callbacks; if a loader with that id already exists, it is
        // reused and onCreateLoader is not called again.
        getLoaderManager().initLoader(0, null, this);
    }


    /**
     * Called with the tapped row's position; without WRITE_EXTERNAL_STORAGE it only shows a toast
     * and returns, so nothing is logged or opened.
     */
    void onIemClick(int position) {

        boolean hasPermission = PermissionUtils.Companion.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.file_download_permission);
            return;
        }

        ProgressUtil.show(getActivity());
        // The cast holds because onLoadFinished sets a GalleryAdapter built from a list of
        // DownloadCentre items.
        DownloadCentre aModal = (DownloadCentre) listView.getAdapter().getItem(position);
        String link = aModal.getLink();
        // The log request is only enqueued here, so the viewer below starts without waiting for
        // its result.
        saveDownloadLogs((aModal));
        // link is appended to the base URL with no separator added, so any slash between them has
        // to come from one of the two strings.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APIService.Companion.getDOWNLOAD_PDF_URL() + link)));
    }

    private void saveDownloadLogs(DownloadCentre aModal) {
        // Shown again even when onIemClick already showed it; the callbacks below stop it.
        ProgressUtil.show(getActivity());
        User aUser = Paper.book().read(Constants.KEY_USER, new User());
        DownloadCentreLog downloadLog = new DownloadCentreLog();
        // The log ties the item's id to the stored user's id; with no stored user, the id comes
        // from an empty User.
        downloadLog.setDownloadCenterId(aModal.getId());
        downloadLog.setUserId(aUser.getId());
        Call<Status> call = RestAPI.INSTANCE.service(aUser).saveDownloadLog(downloadLog);
        call.enqueue(new Callback<Status>() {
            @Override
            public void onResponse(Call<Status> call, Response<Status> response) {

                Status aStatus = response.body();
                // Any non-null body counts as success; the Status contents are not checked.
                if (aStatus != null) {
                    ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.download_logs_success);
                } else {
                    ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.download_logs_failed);
                }
                ProgressUtil.stop();
            }

            @Override
            public void onFailure(Call<Status> call, Throwable t) {
                ProgressUtil.stop();
                ToastUtil.INSTANCE.showToastmsg(getActivity(), R.string.download_logs_failed);
            }
        });
    }

    @NonNull
    @Override
    public Loader<List<DownloadCentre>> onCreateLoader(int id, @Nullable Bundle args) {
        // onCreateLoader is called on the main thread, so runOnUiThread shows the progress at
        // once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.show(getActivity());
            }
        });

        return new WrappedAsyncTaskLoader<List<DownloadCentre>>(getActivity()) {
            @Override
            public List<DownloadCentre> loadInBackground() {

                try {
                    User aUser = Paper.book().read(Constants.KEY_USER, new User());

                    // Fetched with the stored user, or an empty User when none is stored.
                    Call<List<DownloadCentre>> call = RestAPI.INSTANCE.service(aUser).gallery("0");

                    // execute blocks until the response arrives, which is why it is used inside
                    // loadInBackground instead of enqueue.
                    Response<List<DownloadCentre>> response = call.execute();

                    // body() is null for a non-2xx response, and an IOException also ends with
                    // null; onLoadFinished treats null as no data.
                    return response.body();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        };
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<DownloadCentre>> loader, List<DownloadCentre> data) {

        // Null and empty lists both show the no-data text and hide listView.
        if (data != null && !data.isEmpty()) {
            GalleryAdapter adapter = new GalleryAdapter(getActivity(), data);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            tvNodata.setVisibility(View.GONE);
        } else {
            tvNodata.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        ProgressUtil.stop();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<DownloadCentre>> loader) {

    }
}
