package org.selrivo.base;

import android.support.v4.app.FragmentActivity;

/**
 * Superclass of MyBaseFragmentActivity. It adds nothing of its own: the subclass only calls the
 * lifecycle methods through it.
 */
public abstract class MyBaseAppCompatActivity extends FragmentActivity {
}
