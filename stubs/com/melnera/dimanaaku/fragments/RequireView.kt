/*
 * Stand-in for Fragment.requireView(), which the support library's last Fragment (28.0.0) lacks:
 * the fragment's view, or IllegalStateException when it has none.
 */
package com.melnera.dimanaaku.fragments

import android.support.v4.app.Fragment
import android.view.View

fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
