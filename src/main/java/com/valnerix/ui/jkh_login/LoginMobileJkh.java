package com.valnerix.ui.jkh_login;

import android.app.Activity;

// Reached only for "newjkh" sites, which this app's is not
public class LoginMobileJkh extends Activity {
}
