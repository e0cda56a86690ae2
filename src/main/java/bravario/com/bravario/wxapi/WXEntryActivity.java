/*
 * Inherits all behavior from Umeng's WXCallbackActivity and adds no members.
 */
package bravario.com.bravario.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
