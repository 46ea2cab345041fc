/*
 * Empty support-library Fragment base that the app's song fragments extend.
 */
package com.garriren;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
