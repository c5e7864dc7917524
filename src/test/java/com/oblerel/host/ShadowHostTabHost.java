package com.oblerel.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Robolectric's TabHost shadow records the tabs, but clearAllTabs runs the real code, which needs
 * the tab widget of a laid-out host; here it empties the recorded tabs instead.
 */
@Implements(TabHost.class)
public class ShadowHostTabHost extends ShadowTabHost {

	@Implementation
	protected void clearAllTabs() {
		ReflectionHelpers.<List<?>>getField(this, "tabSpecs").clear();
	}
}
