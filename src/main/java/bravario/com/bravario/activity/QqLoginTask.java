/*
 * Runnable that, when run, records a QQ login on the fragment's title bar, using userQQ as read at
 * that moment.
 */
package bravario.com.bravario.activity;

class QqLoginTask implements Runnable {
    final AccountSecurityFragment fragment;

    QqLoginTask(AccountSecurityFragment accountSecurityFragment) {
        this.fragment = accountSecurityFragment;
    }

    @Override
    public void run() {
        this.fragment.getTitleBar().setLoginInfo("qq", 1, this.fragment.userQQ);
    }
}
