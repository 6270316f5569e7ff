package com.valnerix.ui.apps;

/** The request screen opened for a consultant. */
public class AppActivity_Cons extends AppActivity {
}
