/*
 * Toggles the fragment's yugaoLayout section on click. A visible section is hidden with the down
 * icon, and anything else is shown with the up icon.
 */
package bravario.com.bravario.fragment;

import android.view.View;

import com.mivetia.R;

class ExpandToggleListener implements View.OnClickListener {
  final CurseFragment fragment;
  
  ExpandToggleListener(CurseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    if (this.fragment.yugaoLayout.getVisibility() == View.VISIBLE) {
      this.fragment.showYugaoImage.setImageResource(R.mipmap.down);
      this.fragment.yugaoLayout.setVisibility(View.GONE);
    } else {
      this.fragment.yugaoLayout.setVisibility(View.VISIBLE);
      this.fragment.showYugaoImage.setImageResource(R.mipmap.up);
    } 
  }
}
