package bravario.com.bravario.fragment;

import c.a.a.n;
import c.a.a.s;

import app.util.NetworkErrorHandler;

import bravario.com.bravario.common.MyApplication;

class ErrorResponseListener implements n.a_2 {
  final CurseFragment fragment;
  
  ErrorResponseListener(CurseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void a(s error) {
    // Uses the application context, so the toast does not depend on the fragment still being
    // attached.
    NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
  }
}
