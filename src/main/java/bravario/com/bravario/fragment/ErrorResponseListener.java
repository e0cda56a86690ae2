/*
 * Handles failed Volley requests by showing a toast for the error through NetworkErrorHandler,
 * using the application context rather than the fragment's activity.
 */
package bravario.com.bravario.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.NetworkErrorHandler;

import bravario.com.bravario.common.MyApplication;

class ErrorResponseListener implements Response.ErrorListener {
  final CurseFragment fragment;
  
  ErrorResponseListener(CurseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
  }
}
