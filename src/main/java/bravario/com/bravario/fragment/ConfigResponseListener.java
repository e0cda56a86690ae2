/*
 * Parses a comma-separated response into key/value pairs on the fragment's parameter map. It then
 * publishes that map as AppState.params and shows its "tpoint" entry in the fragment's point text.
 */
package bravario.com.bravario.fragment;

import com.android.volley.Response;

import app.state.AppState;

class ConfigResponseListener implements Response.Listener<String> {
  final CurseFragment fragment;
  
  ConfigResponseListener(CurseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onResponse(String response) {
    // Drops the first character and the last two, removes double quotes, and splits on commas.
    // Tokens pair up as key then value, and an odd trailing token is skipped because the loop
    // bound is halved.
    String filtered = response.substring(1, response.length() - 2).replace("\"", "");
    String[] splitted = filtered.split(",");
    for (int i = 0; i < splitted.length / 2; i++) {
      this.fragment.paramMap.put(splitted[i * 2], splitted[i * 2 + 1]);
    }
    AppState.params = this.fragment.paramMap;
    
    this.fragment.pointText.setText((CharSequence)AppState.params.get("tpoint"));
  }
}
