package com.valnerix.ui.main;

import com.valnerix.ui.CommonActivity;

/** The same main window, opened by the login screen for some sites. */
public class MainActivity extends CommonActivity {
}
