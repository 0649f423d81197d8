/*
 * Resolves the version_alert layout to VersionAlertBinding for data binding. It uses the same
 * two-step lookup: resource id to local code, then view tag to binding class. Any layout outside
 * the table returns null.
 */
package com.zoho.zennonix.appupdates;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.calvodex.pam360.R;

import updatebinding.VersionAlertBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_VERSIONALERT = 1;

  /**
   * The lookup returns 0 for an id it lacks, which is why the single local code is 1 and the test
   * below is > 0.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.version_alert, LAYOUT_VERSIONALERT);
  }

  @Override
  public final ViewDataBinding b(View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only layouts found in the table need a tag; a tagged view of an unknown layout still just
      // returns null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_VERSIONALERT: {
          // A view tagged "layout/version_alert_0" gets a VersionAlertBinding; a different tag on
          // the same layout id throws IllegalArgumentException.
          if ("layout/version_alert_0".equals(tag)) {
            return new VersionAlertBinding(view);
          }
          throw new IllegalArgumentException("The tag for version_alert is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding c(View[] views, int layoutId) {
    // The tag is checked only on views[0], and the method returns null for every layout once that
    // check passes.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final List<DataBinderMapper> collectDataBinderMappers() {
    // This mapper delegates further lookups only to the base adapters mapper.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
