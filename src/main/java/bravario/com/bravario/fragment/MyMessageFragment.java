package bravario.com.bravario.fragment;

/**
 * 我的消息. MineFragment marks its menu row when this is the shown page; the menu itself opens
 * NotifyListActivity, so nothing shows this page yet.
 */
public class MyMessageFragment extends BaseContentFragment {
}
