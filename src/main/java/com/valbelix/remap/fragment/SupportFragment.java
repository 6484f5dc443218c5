/*
 * Shows support phone numbers and places a call to either one when it is tapped. Both handlers
 * build an ACTION_CALL intent for a number read from string resources and check the CALL_PHONE
 * permission before starting the call. Without the permission, they ask PermissionUtils to request
 * the app's mandatory permissions and return. The user then has to tap again after granting the
 * permission.
 */
package com.valbelix.remap.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valbelix.remap.R;
import com.valbelix.remap.util.PermissionUtils;

/**
 * This is fragment to display support numbers for customer
 */
public class SupportFragment extends BaseFragment {

  private static final String TAG = SupportFragment.class.getCanonicalName();

  /**
   * Calls the first support number; clickOnSupportCall2 follows the same steps for the second
   * number.
   */
  void clickOnSupportCall() {
    Intent callIntent = new Intent(Intent.ACTION_CALL);
    // ACTION_CALL starts the call directly instead of opening the dialer, which is why CALL_PHONE
    // must be granted first.
    callIntent.setData(Uri.parse("tel:" + getString(R.string.lbl_support_call_1)));

    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
        != PackageManager.PERMISSION_GRANTED) {
      PermissionUtils permissionUtils = new PermissionUtils(getActivity());
      // The tap ends here with only the permission request; the intent built above is discarded.
      permissionUtils.requestForAllMandataryPermissions();
      return;
    }
    getActivity().startActivity(callIntent);
  }

  void clickOnSupportCall2() {
    Intent callIntent = new Intent(Intent.ACTION_CALL);
    callIntent.setData(Uri.parse("tel:" + getString(R.string.lbl_support_call_2)));

    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
        != PackageManager.PERMISSION_GRANTED) {
      PermissionUtils permissionUtils = new PermissionUtils(getActivity());
      permissionUtils.requestForAllMandataryPermissions();
      return;
    }
    getActivity().startActivity(callIntent);
  }

  @Override
  protected int getLayOutView() {
    return R.layout.fragment_support_layout;
  }

  public static void start(FragmentManager fragmentManager, int containerId) {
    SupportFragment supportFragment = SupportFragment.newInstance();
    fragmentManager.beginTransaction().replace(containerId, supportFragment, TAG).commit();
  }

  /**
   * An empty arguments bundle is attached so getArguments returns a bundle rather than null.
   */
  public static SupportFragment newInstance() {
    Bundle b = new Bundle();
    SupportFragment fragment = new SupportFragment();
    fragment.setArguments(b);
    return fragment;
  }

  @Override protected Fragment getChild() {
    return this;
  }
}
