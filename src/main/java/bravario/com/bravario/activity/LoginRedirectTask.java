/*
 * Runnable that, when run, starts LoginActivity from the base activity of the
 * AccountSecurityFragment it was built with.
 */
package bravario.com.bravario.activity;

import android.content.Intent;

class LoginRedirectTask implements Runnable {
    final AccountSecurityFragment fragment;

    LoginRedirectTask(AccountSecurityFragment accountSecurityFragment) {
        this.fragment = accountSecurityFragment;
    }

    @Override
    public void run() {
        this.fragment.startActivity(new Intent(this.fragment.getBaseActivity(), LoginActivity.class));
    }
}
