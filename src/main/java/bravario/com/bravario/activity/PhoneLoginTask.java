/*
 * Runnable that, when run, records a phone login on the fragment's title bar, using userPhone as
 * it reads at that moment.
 */
package bravario.com.bravario.activity;

class PhoneLoginTask implements Runnable {
    final AccountSecurityFragment fragment;

    PhoneLoginTask(AccountSecurityFragment accountSecurityFragment) {
        this.fragment = accountSecurityFragment;
    }

    @Override
    public void run() {
        this.fragment.getTitleBar().setLoginInfo("phone", 1, this.fragment.userPhone);
    }
}
