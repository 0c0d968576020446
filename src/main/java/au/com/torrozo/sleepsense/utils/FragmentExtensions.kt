/*
 * Back-stack helpers that tag each transaction and its back-stack entry with the fragment's simple
 * class name, so getTopFragment can find the newest fragment by that name.
 */
package au.com.torrozo.sleepsense.utils

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import au.com.torrozo.sleepsense.R

/**
 * Null when the back stack is empty.
 */
fun FragmentManager.getTopFragment() =
        if (backStackEntryCount > 0) findFragmentByTag(getBackStackEntryAt(backStackEntryCount - 1).name)
        else null

fun FragmentManager.replaceFragment(fragment: Fragment) {
    beginTransaction().replace(R.id.fragmentContainer, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
}

fun FragmentManager.addFragment(fragment: Fragment) {
    beginTransaction().add(R.id.fragmentContainer, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
}
